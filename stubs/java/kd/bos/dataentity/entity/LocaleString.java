// Stand-in for the host's localised text.
package kd.bos.dataentity.entity;

/**
 * A text shown to the user. Only one language is kept here.
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /**
     * The text in the current language.
     */
    public String getLocaleValue() {
        return value;
    }
}
