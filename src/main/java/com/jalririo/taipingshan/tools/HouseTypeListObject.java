/*
 * Loads a two-level category tree of names and keys from string-array resources, chosen by
 * searchType, and answers lookups on it. index and indexKey are parallel arrays of first-level
 * entries, while subArrays and subKeyArrays map a first-level key to its parallel child names and
 * keys. setSearchType fills these and then builds the flattened lists from them. checkIndexLevel
 * resolves one key to its level, parent and display name, and houseTypeToUrlForm uses it to turn a
 * selection of keys into a dash-joined string of starred keys.
 */
package com.jalririo.taipingshan.tools;

import android.content.Context;
import android.util.Log;

import com.jalririo.taipingshan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseTypeListObject {

    private Context context;

    // 0:houseType（包含業務用）
    // 1:landType
    // 2:rentType
    private int searchType;

    // 第一階分類名稱陣列
    private String[] index;

    // 第一階分類Key陣列
    private String[] indexKey;

    // 第二階子項目名稱陣列（依第一階Key分組）
    private Map<String, String[]> subArrays;

    // 第二階子項目Key陣列（依第一階Key分組）
    private Map<String, String[]> subKeyArrays;

    // 平坦化的index
    private String[] indexFull;
    // 平坦化的keyIndex
    private String[] indexKeyFull;

    // 建構子
    // 由外部傳入type決定HouseType的類型
    public HouseTypeListObject(Context context, int searchType){
        this.subArrays = new HashMap<String, String[]>();
        this.subKeyArrays = new HashMap<String, String[]>();
        this.context = context;
        setSearchType(searchType);
    }

    // 設定searchType用意在於建構一次createFullNameList與KeyList即可
    // 防止重複建構查詢時消耗資源
    // 故用set的方式獨立出來供建構使用即可
    public void setSearchType(int searchType){
        this.searchType = searchType;
        // The maps are not cleared here, so child arrays put by an earlier call stay in place, and
        // any later first-level key equal to their map key still finds them. An unknown type only
        // logs and keeps the previous index arrays.
        switch (searchType){
            case 0: // houseType（包含業務用）
                this.index = this.context.getResources().getStringArray(R.array.houseTypeNameIndex);
                this.indexKey = this.context.getResources().getStringArray(R.array.houseTypeKeyIndex);
                this.subArrays.put("house", this.context.getResources().getStringArray(R.array.houseTypeHouseName));
                this.subArrays.put("business", this.context.getResources().getStringArray(R.array.houseTypeBusinessName));
                this.subKeyArrays.put("house", this.context.getResources().getStringArray(R.array.houseTypeHouseKey));
                this.subKeyArrays.put("business", this.context.getResources().getStringArray(R.array.houseTypeBusinessKey));
                break;
            case 1: // landType
                this.index = this.context.getResources().getStringArray(R.array.landTypeNameIndex);
                this.indexKey = this.context.getResources().getStringArray(R.array.landTypeKeyIndex);
                break;
            case 2: // rentType
                this.index = this.context.getResources().getStringArray(R.array.rentTypeNameIndex);
                this.indexKey = this.context.getResources().getStringArray(R.array.rentTypeKeyIndex);
                this.subArrays.put("house", this.context.getResources().getStringArray(R.array.rentTypeHouseName));
                this.subArrays.put("business", this.context.getResources().getStringArray(R.array.rentTypeBusinessName));
                this.subArrays.put("land", this.context.getResources().getStringArray(R.array.rentTypeLandName));
                this.subKeyArrays.put("house", this.context.getResources().getStringArray(R.array.rentTypeHouseKey));
                this.subKeyArrays.put("business", this.context.getResources().getStringArray(R.array.rentTypeBusinessKey));
                this.subKeyArrays.put("land", this.context.getResources().getStringArray(R.array.rentTypeLandKey));
                break;
            default:
                Log.e("dseee","HouseTypeListObjectSetSearchTypeError");
                break;
        }
        // Both flattened arrays are rebuilt after every change of type, so the getters below just
        // return them.
        createFullNameList();
        createFullKeyList();
    }

    // 生成動態的FullNameList
    private void createFullNameList()
    {
        // 用List是因為string array不能更動
        List<String> temp = new ArrayList<>();
        // 產生FullNameList
        for(int i = 0;i < this.index.length;i++){
            // 加入motherTag
            temp.add(this.index[i]);
            // 加入子項目
            String[] sub = this.subArrays.get(this.indexKey[i]);
            // A first-level entry with no child array is added alone. With index [A, B], indexKey
            // [house, x] and house mapped to [h1, h2], the result is [A, h1, h2, B].
            if(sub != null){
                for(int j = 0;j < sub.length;j++)
                {
                    temp.add(sub[j]);
                }
            }
        }
        // 將List轉換為String陣列
        this.indexFull = temp.toArray(new String[0]);
    }

    // 生成動態的FullKeyList
    private void createFullKeyList()
    {
        // 用List是因為string array不能更動
        List<String> temp = new ArrayList<>();
        // 產生FullKeyList
        for(int i = 0;i < this.indexKey.length;i++){
            // 加入motherTag
            temp.add(this.indexKey[i]);
            // 加入子項目
            String[] sub = this.subKeyArrays.get(this.indexKey[i]);
            // Walks the same keys in the same order as createFullNameList. Position i here
            // therefore holds the key for name i there, as long as each child name array and key
            // array have equal length.
            if(sub != null){
                for(int j = 0;j < sub.length;j++)
                {
                    temp.add(sub[j]);
                }
            }
        }
        // 將List轉換為String陣列
        this.indexKeyFull = temp.toArray(new String[0]);
    }


    // 獲得扁平化Name清單
    public String[] getIndexFull(){
        return this.indexFull;
    }

    // 獲得扁平化Key清單
    public String[] getIndexKeyFull(){
        return this.indexKeyFull;
    }

    // 獲得主項目名稱清單
    public String[] getIndex(){
        return this.index;
    }

    // 獲得主項目Key陣列
    public String[] getIndexKey(){
        return this.indexKey;
    }

    // 由主項目提供的key匹配子項目名稱陣列
    public String[] getSubNameArray(String index){
        // Returns null for a key with no children, and houseTypeToUrlForm uses that to decide
        // whether to expand a first-level key.
        return this.subArrays.get(index);
    }

    // 由主項目提供的key匹配子項目key陣列
    public String[] getSubKeyArray(String index){
        return this.subKeyArrays.get(index);
    }

    // 檢查傳入的key是何層級項目key
    public IndexLevel checkIndexLevel(String key){
        IndexLevel indexLevel = new IndexLevel();
        indexLevel.index = key;

        // 處理all的狀況，跳過判斷
        if(key.equals("all")){
            // The key all is answered without a search, as level 0 with its own display name.
            indexLevel.motherTag = key;
            indexLevel.name = "不限";
            indexLevel.level = 0;
            return indexLevel;
        }

        boolean matchIndexKey = false;
        boolean matchSubKey = false;

        // 檢查是否第一階項目
        // 由第二個檢查，跳過all
        for(int i=1;i<this.indexKey.length;i++)
        {
            // The search starts at position 1, so a key stored only at position 0 is not found at
            // level 1 and falls through to the later checks.
            if(this.indexKey[i].equals(key)){
                matchIndexKey = true;
                indexLevel.motherTag = this.indexKey[i];
                indexLevel.name = this.index[i];
                indexLevel.level = 1;
            }
            // 已檢查到，中止檢查
            if(matchIndexKey)
                break;
        }

        // 檢查是否第二階項目
        if(!matchIndexKey){
            // HashMap order is unspecified, so if the same child key appeared under two parents,
            // which parent is reported is not fixed.
            for(String motherKey : this.subKeyArrays.keySet())
            {
                String[] subKeys = this.subKeyArrays.get(motherKey);
                for(int i=0;i < subKeys.length;i++){
                    if(subKeys[i].equals(key)){
                        matchSubKey = true;
                        indexLevel.motherTag = motherKey;
                        // Child names and keys are matched by position, so a parent's name array
                        // must be at least as long as its key array.
                        indexLevel.name = this.subArrays.get(motherKey)[i];
                        indexLevel.level = 2;
                    }
                    // 已檢查到，中止檢查
                    if(matchSubKey)
                        break;
                }
                // 已檢查到，中止檢查
                if(matchSubKey)
                    break;
            }
        }

        // A key found nowhere is still reported as level 1, with itself as parent and a null name.
        // houseTypeToUrlForm then emits it as a single starred key unless a child array is stored
        // under that key.
        if(!matchIndexKey && !matchSubKey){
            indexLevel.motherTag = key;
            indexLevel.level = 1;
        }
        return indexLevel;
    }

    // 將陣列程式結構的房型轉成網址格式
    public String houseTypeToUrlForm(String[] houseType){
        String returnString = "";
        if(houseType.length > 0) {
            // Only the first element is tested for all. An empty array, or one that starts with
            // all, yields the string all.
            if(!houseType[0].equals("all")){
                for(int i=0;i<houseType.length;i++)
                {
                    if(i > 0)
                        returnString += "-";
                    // 鍵值確認
                    IndexLevel indexLevel = checkIndexLevel(houseType[i]);
                    // A first-level key expands to all its child keys, while a key with no
                    // children and a second-level key each add one starred key. With house mapped
                    // to [k1, k2], the input [house, k3] gives *k1*-*k2*-*k3*.
                    switch (indexLevel.level){
                        case 1:
                            // 取得陣列
                            // 判斷是否有子項目(unknown節點)
                            String[] subHouse = getSubKeyArray(indexLevel.motherTag);
                            if(subHouse != null){
                                for(int j = 0; j < subHouse.length; j++){
                                    // 接下-
                                    if(j>0)
                                        returnString += "-";
                                    returnString += "*"+subHouse[j]+"*";
                                }
                            }else{
                                returnString += "*"+indexLevel.index+"*";
                            }
                            break;
                        case 2:
                            returnString += "*"+indexLevel.index+"*";
                            break;
                        default:
                            Log.e("sdds","houseTypeToUrlFormError");
                            break;
                    }
                }
            }
        }

        if(returnString.equals(""))
            returnString = "all";

        return returnString;
    }


    /**
     * Holds one lookup result: level 0 for all, 1 for a first-level or unknown key, and 2 for a
     * child key. As an inner class, each instance keeps a reference to its HouseTypeListObject.
     */
    public class IndexLevel {
        public String motherTag;
        public String index;
        public String name;
        public int level;
    }
}
