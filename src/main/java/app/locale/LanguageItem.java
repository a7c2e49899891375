package app.locale;

/**
 * One row of the language list: locale code, English name and native name.
 */
public class LanguageItem {

    private final String code;
    private final String name;
    private final String nativeName;

    /**
     * The three values are set here only; an item cannot be changed afterwards.
     */
    public LanguageItem(String code, String name, String nativeName) {
        this.code = code;
        this.name = name;
        this.nativeName = nativeName;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }
}
