/*
 * Mutable result of a box generator, pairing a Box with an owner id and a share tag; fields start
 * null and setters do no checks.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.data.model.designtime.Box;

public class BoxExtractDataInfo {
    private Box box;
    private String ownerId;
    private String shareTag;

    public Box getBox() {
        return box;
    }

    public void setBox(Box box) {
        this.box = box;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getShareTag() {
        return shareTag;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }
}
