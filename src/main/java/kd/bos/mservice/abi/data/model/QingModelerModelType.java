/*
 * Names the model kind of a modeler source and converts it to and from its stored string, which is
 * just the constant's name.
 */
package kd.bos.mservice.abi.data.model;

/**
 * Kind of model a data modeler source is built on; stored by its name.
 */
public enum QingModelerModelType {

    RELATIONAL, MULTIDIMENSIONAL;

    /**
     * An unknown or null stored name falls back to RELATIONAL instead of failing.
     */
    public static QingModelerModelType fromPersistance(String modelType) {
        try {
            // valueOf is case-sensitive, so "multidimensional" in lower case also reads as
            // RELATIONAL.
            return QingModelerModelType.valueOf(modelType);
        } catch (Exception e) {
            return RELATIONAL;
        }
    }

    public String toPersistance() {
        return name();
    }
}
