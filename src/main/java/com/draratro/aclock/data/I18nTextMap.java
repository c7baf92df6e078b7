/*
 * Holds one translated text per language code and resolves it for a Locale, falling back from the
 * full locale to its language and then to a default language. Entries come from put calls or from
 * I18nOperator, which receives this map and fills it from a comma-separated list of text ids. save
 * writes every entry back through the same operator, and getCsvKeys rebuilds such a list. idPrefix
 * and idSuffix form the text id given to entries added by language and value alone.
 */
package com.draratro.aclock.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.db.I18nOperator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jp.zalleza.android.util.ContextManager;

public class I18nTextMap {
    /**
     * Keyed by language code; a put under a code already present replaces the earlier text.
     */
    private HashMap<String, I18nText> map = new HashMap<String, I18nText> ();
    private final String DEFAULT_LANG = "en";
    private String defaultLang = DEFAULT_LANG;
    private String idSuffix = "";
    private String idPrefix = "";
    private I18nOperator ope = null;
    public I18nTextMap() {
        ope = I18nOperator.getInstance();
    }
    public I18nTextMap(String idSuffix) {
        this();
        this.idSuffix = idSuffix;
    }
    public String toString(){
        return map.toString();
    }
    public void put(String fieldName, String isoLangCode, String value) {
        I18nText toPutText = I18nText.factory(fieldName, isoLangCode, value);
        map.put(isoLangCode, toPutText);
    }
    public void put(String isoLangCode, String value) {
        StringBuffer buf = new StringBuffer();
        // Builds the text id from the prefix, the suffix and underscores: prefix "L1" with suffix
        // "lensUrl" gives "L1_lensUrl_", and the empty default prefix gives "_lensUrl_".
        buf.append(idPrefix).append("_").append(idSuffix).append("_");
        String fieldName = buf.toString();
        I18nText toPutText = I18nText.factory(fieldName, isoLangCode, value);
        map.put(isoLangCode, toPutText);
    }
    public void put(String isoLangCode, I18nText value) {
        map.put(isoLangCode, value);
    }
    public boolean containsKey(String isoLangCode) {
        return map.containsKey(isoLangCode);
    }
    public I18nText remove(String key) {
        return map.remove(key);
    }
    public void putAll(HashMap<String, I18nText> toSetMap) {
        map.putAll(toSetMap);
    }

    /**
     * Tries locale.toString() such as "ja_JP", then the language "ja", then defaultLang ("en"
     * unless changed); if all three are missing, tmp stays null and getValue throws
     * NullPointerException.
     */
    public String getLangValue(Locale locale) {
        I18nText tmp = map.get(locale.toString());
        if (tmp == null) {
            tmp = map.get(locale.getLanguage());
        }
        if (tmp == null) {
            tmp = map.get(defaultLang);
        }
        return tmp.getValue();
    }
    public String localText() {
        Context con = ContextManager.getInstance().getContext();
        // Uses the locale from the configuration of the context held by ContextManager, so the
        // result follows the device language.
        return this.getLangValue(con.getResources().getConfiguration().locale);
    }

    public String localTextNoNewLine() {
        /**
         *　言語ファイルにもともと改行コードの文字列があった場合にはそれをなくしていた
         *  TODO 基本的に翻訳ファイルで改行コードの扱いは未定義とすべき
         */
        Pattern p = Pattern.compile("\\{r\\}");
        // Replaces every literal "{r}" marker with a space; the braces are escaped because they
        // are regex metacharacters.
        return p.matcher(localText()).replaceAll(" ");
    }
    public String debugToString()  {
        return map.toString();
    }

    public void setI18nTextFromCsvKeys(String csvKeys) {
        // Passes this map to the operator, which adds the texts it finds for the listed ids.
        ope.setI18nTextsFromCsvKeys(csvKeys,  this);
    }
    public void setTransactionI18nTextFromCsvKeys(SQLiteDatabase db, String csvKeys) {
        ope.setTransactionI18nTextsFromCsvKeys(db, csvKeys,  this);
    }
    public void save() {
        // Inserts every entry through I18nOperator one at a time, in HashMap iteration order.
        for (Map.Entry<String, I18nText> e: map.entrySet()) {
            I18nText i18nText = e.getValue();
            ope.insert(i18nText);
        }
    }
    /**
     * Joins the ids of all entries with commas and no trailing comma; the order follows the
     * HashMap, and an empty map gives "".
     */
    public String getCsvKeys(){
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, I18nText> e: map.entrySet()) {
            I18nText i18nText = e.getValue();
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(i18nText.getId());
        }
        return buf.toString();
    }
    /**
     * getter & setter
     */
    public HashMap<String, I18nText> getMap() {
        return map;
    }

    public void setMap(HashMap<String, I18nText> map) {
        this.map = map;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getIdSuffix() {
        return idSuffix;
    }

    public void setIdSuffix(String idSuffix) {
        this.idSuffix = idSuffix;
    }

    public String getIdPrefix() {
        return idPrefix;
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }
}
