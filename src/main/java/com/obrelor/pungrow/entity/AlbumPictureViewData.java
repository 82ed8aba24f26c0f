/*
 * Holds UI data for one album picture, either local or online according to mType, with its URLs,
 * selection flag and order number. Identity rests on the int id alone.
 */
package com.obrelor.pungrow.entity;

public class AlbumPictureViewData extends BaseViewData {
    /**
     * These are the values mType is compared against; the constructor does not check its type
     * argument.
     */
    public static final int TYPE_LOCAL_PICTURE = 0;
    public static final int TYPE_ONLINE_PICTURE = 1;

    private String mSmallUrl;
    private String mOriginalUrl;
    private int mId;
    private int mType;
    private boolean mIsSelected = false;
    private int mOrderNumber;

    public AlbumPictureViewData(int mId, int mType, String mOriginalUrl) {
        this.mId = mId;
        this.mType = mType;
        this.mOriginalUrl = mOriginalUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // Only mId is compared, so items with the same id but different URLs or selection state
        // are equal. Changing the id of an item already inside a HashSet moves its hash, and the
        // set can no longer find it.
        return this == obj || obj instanceof AlbumPictureViewData && mId == ((AlbumPictureViewData) obj).mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int Id) {
        this.mId = Id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getSmallUrl() {
        return mSmallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.mSmallUrl = smallUrl;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.mOriginalUrl = originalUrl;
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.mOrderNumber = orderNumber;
    }
}
