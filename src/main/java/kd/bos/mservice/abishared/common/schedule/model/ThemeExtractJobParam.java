/*
 * Job parameter whose own code only reads and writes the inherited pkId field.
 */
package kd.bos.mservice.abishared.common.schedule.model;

public class ThemeExtractJobParam extends AbstractIERPJobParam {

    @Override
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }
}
