package com.draratro.aclock.data;

/**
 * One text of one field in one language, a row of v2_i18n. The id is the field name followed by
 * the language code, so it is unique per field and language.
 */
public class I18nText {
    private String id = "";
    private String lang = "";
    private String value = "";
    public I18nText(String id, String lang, String value) {
        this.id = id;
        this.lang = lang;
        this.value = value;
    }
    /**
     * The field name comes from I18nTextMap as prefix_suffix_, so field "L1_lensUrl_" and
     * language "en" give the id "L1_lensUrl_en".
     */
    public static I18nText factory(String fieldName, String isoLangCode, String value) {
        return new I18nText(fieldName + isoLangCode, isoLangCode, value);
    }
    /** getter **/
    public String getId() {
        return id;
    }
    public String getLang() {
        return lang;
    }
    public String getValue() {
        return value;
    }
}
