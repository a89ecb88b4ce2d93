// Stand-in for the host's filter compare types.
package kd.bos.entity.filter;

import java.util.Locale;

/**
 * Compare types of list filters. The id of each type is its name in lower case.
 */
public enum CompareTypeEnum {
    BETWEEN, CHECKBOXEQUAL, CHECKBOXIN, CHECKBOXNOTEQUAL, CHECKBOXNOTIN, COMBOBOXISNOTNULL,
    COMBOBOXISNULL, EQUAL, FIELDEQUAL, FIELDGREATER, FIELDGREATEROREQUAL, FIELDNOTEQUAL, GREATER,
    GREATEROREQUAL, IN, ISNOTNULL, ISNULL, ITEMCLASSEQUALS, ITEMCLASSGREATER, ITEMCLASSGREATEROREQUAL,
    ITEMCLASSIN, ITEMCLASSISNOTNULL, ITEMCLASSISNULL, ITEMCLASSLESS, ITEMCLASSLESSOREQUAL,
    ITEMCLASSLIFTLIKE, ITEMCLASSLIKE, ITEMCLASSNOTEQUALS, ITEMCLASSNOTIN, ITEMCLASSNOTLIKE,
    ITEMCLASSRIGHTLIKE, LEFTLIKE, LESS, LESSOREQUAL, LIKE, MULTICOMBOBOXLIKE, NOTEQUAL, NOTIN, NOTLIKE,
    NUMBERBETWEEN, ORGEQUAL, ORGIN, ORGNOTEQUAL, ORGNOTIN, RIGHTLIKE;

    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the type with the given id, or null when no type has it.
     */
    public static CompareTypeEnum createCompareTypeEnum(String id) {
        for (CompareTypeEnum type : values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
