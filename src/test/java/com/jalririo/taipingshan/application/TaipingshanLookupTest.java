/*
 * Checks Taipingshan's static lookups that turn county, township and object-type codes into names,
 * county codes or array resource ids. Unknown codes give the name 錯誤, or the resource id 0.
 */
package com.jalririo.taipingshan.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalririo.taipingshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaipingshanLookupTest {

    @Test
    public void codesLookUpTheirNamesAndUnknownCodesGiveAnError() {
        // Both an unknown code and null give 錯誤, while an empty township code gives 全部.
        assertEquals("宜蘭縣", Taipingshan.countyCodeToName("039"));
        assertEquals("金門縣", Taipingshan.countyCodeToName("082"));
        assertEquals("錯誤", Taipingshan.countyCodeToName("999"));
        assertEquals("錯誤", Taipingshan.countyCodeToName(null));
        assertEquals("羅東鎮", Taipingshan.townshipCodeToName("265"));
        assertEquals("全部", Taipingshan.townshipCodeToName(""));
        assertEquals("錯誤", Taipingshan.townshipCodeToName("999"));
        assertEquals("電梯大樓", Taipingshan.houseObjectTypeCodeToName("7"));
        // Rent type F is 雅房, the name the Crucial page shows for that code.
        assertEquals("雅房", Taipingshan.rentObjectTypeCodeToName("F"));
        assertEquals("農地", Taipingshan.landObjectTypeCodeToName("2"));
        assertEquals("錯誤", Taipingshan.landObjectTypeCodeToName("Z"));
    }

    @Test
    public void aTownshipBelongsToItsCounty() {
        // A township code resolves to its county: 220 gives 022 (新北市), and 951 gives 089.
        assertEquals("022", Taipingshan.townshipCodeToCountyCode("220"));
        assertEquals("新北市", Taipingshan.townshipCodeToCountyName("220"));
        assertEquals("089", Taipingshan.townshipCodeToCountyCode("951"));
        assertEquals("錯誤", Taipingshan.townshipCodeToCountyCode("999"));
        assertEquals("錯誤", Taipingshan.townshipCodeToCountyName("999"));
        // County 069 has both a township-name array and a township-code array.
        assertEquals(R.array.township069, Taipingshan.countyCodeToTownshipResourcesID("069"));
        assertEquals(R.array.townshipCode069, Taipingshan.countyCodeToTownshipCodeResourcesID("069"));
        assertEquals(0, Taipingshan.countyCodeToTownshipResourcesID("999"));
        // The township array starts with 全部, followed by the first real township 馬公市.
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.township069);
        assertArrayEquals(new String[]{"全部", "馬公市"}, new String[]{names[0], names[1]});
    }
}
