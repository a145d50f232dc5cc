/*
 * Carries one market app between requests, lists and screens: request code fills it through
 * setters, and Android moves it between components through Parcel using CREATOR. The Parcel
 * constructor and writeToParcel cover the same fields in the same order, with each boolean sent as
 * one byte; reading a field out of step shifts every field after it. Fields outside that set, such
 * as urls, changeLog, permissions, screenshots and the values AppTask uses, are not written, so a
 * copy rebuilt from a parcel has them null, zero or false. JSON arrays for libraries and
 * screenshots become string lists through toList.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One app of the market as the list, detail and update requests fill it. Several names read the
 * same field: name is also the title and app name, developer the author, size also the rank,
 * weight and stat value, id also the app id and the download task's key, the
 * signature is the checksum compared with the installed one, and setChecksum keeps the navigation
 * path that the download task reports as its source id. Ratings arrive as half stars (0 to 10).
 */
public class AppInfo implements Parcelable {
    /**
     * The market id; getId, getAppId and AppTask's id getters all read it, and setId and setAppId
     * both write it.
     */
    private long               id;
    private String             name;
    private String             packageName;
    private int                versionCode;
    private String             versionName;
    private String             iconUrl;
    private String             developer;
    /**
     * Stored in stars: both rating setters halve the half-star value they are given.
     */
    private float              rating;
    private int                size;
    private String             sizeText;
    private int                downloadCount;
    private String             downloadRegion;
    private String             downloadUrl;
    /**
     * Part URLs, which are read only as the joined text from getUrlString.
     */
    private String[]           urls;
    private String             updateTime;
    private String             signature;
    /**
     * Written by setChecksum, read by getSourceId.
     */
    private String             sourcePath;
    /**
     * Set by setReferrer; kept apart from sourcePath.
     */
    private String             source;
    private String             channel;
    private String             description;
    private String             briefDescription;
    private String             changeLog;
    private String             categoryName;
    private String             cornerIcon;
    private boolean            official;
    private String             officialIcon;
    private boolean            featured;
    /**
     * True on a new object, so isUnavailable is false until setAvailable(false) is called; the
     * parcel constructor overwrites it with the value that was sent.
     */
    private boolean            available = true;
    private int                appType;
    private int                sourceType;
    private String             extraInfo;
    private String             commentCount;
    private int                certificationStatus;
    private int                productStatus;
    private String             fees;
    private String             historyCount;
    private String             remark;
    private int                sdkVersion;
    private int                otherAppCount;
    /**
     * Returned by getChannel, not the channel field.
     */
    private int                listPosition;
    private int                segmentCount;
    private String             ebookCategoryName;
    private int                ebookCharge;
    private String             ebookChargeText;
    /**
     * Filled by the String overload of setPermissions; getPermissions returns the list field
     * instead.
     */
    private String             permissionText;
    private List<PermissionItem> permissions;
    private List<IntroInfo>    introInfos;
    private List<String>       libraries;
    private List<String>       screenshots;
    private List<String>       largeScreenshots;
    /**
     * AppTask reads hidden as its delta flag, count as the delta size and subtitle as the delta's
     * alternate value.
     */
    private boolean            hidden;
    private int                count;
    private String             subtitle;

    /**
     * Android needs this to rebuild the object from a parcel; newArray only allocates the array
     * and leaves its slots null.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * All fields start at Java defaults except available, which starts true.
     */
    public AppInfo() {
    }

    /**
     * The reads must follow writeToParcel exactly, field for field, because a parcel carries no
     * field names.
     */
    protected AppInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        packageName = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        iconUrl = in.readString();
        developer = in.readString();
        rating = in.readFloat();
        size = in.readInt();
        sizeText = in.readString();
        downloadCount = in.readInt();
        downloadRegion = in.readString();
        downloadUrl = in.readString();
        updateTime = in.readString();
        signature = in.readString();
        sourcePath = in.readString();
        source = in.readString();
        channel = in.readString();
        description = in.readString();
        briefDescription = in.readString();
        categoryName = in.readString();
        cornerIcon = in.readString();
        // A byte other than 0 reads as true, which matches the 1 or 0 that was written.
        official = in.readByte() != 0;
        officialIcon = in.readString();
        featured = in.readByte() != 0;
        available = in.readByte() != 0;
        appType = in.readInt();
        extraInfo = in.readString();
        // Pairs with writeStringList; a null list that was written comes back as null.
        libraries = in.createStringArrayList();
        listPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the same fields that the Parcel constructor reads, in the same order; flags is
        // not used.
        out.writeLong(id);
        out.writeString(name);
        out.writeString(packageName);
        out.writeInt(versionCode);
        out.writeString(versionName);
        out.writeString(iconUrl);
        out.writeString(developer);
        out.writeFloat(rating);
        out.writeInt(size);
        out.writeString(sizeText);
        out.writeInt(downloadCount);
        out.writeString(downloadRegion);
        out.writeString(downloadUrl);
        out.writeString(updateTime);
        out.writeString(signature);
        out.writeString(sourcePath);
        out.writeString(source);
        out.writeString(channel);
        out.writeString(description);
        out.writeString(briefDescription);
        out.writeString(categoryName);
        out.writeString(cornerIcon);
        out.writeByte(official ? (byte) 1 : (byte) 0);
        out.writeString(officialIcon);
        out.writeByte(featured ? (byte) 1 : (byte) 0);
        out.writeByte(available ? (byte) 1 : (byte) 0);
        out.writeInt(appType);
        out.writeString(extraInfo);
        out.writeStringList(libraries);
        // This is the last field, so a new field added after it must also be read after
        // listPosition in the Parcel constructor.
        out.writeInt(listPosition);
    }

    private static List<String> toList(JSONArray array) {
        // A null array gives a null list, not an empty one, so callers of getLibraries or
        // getScreenshots must expect null.
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optString turns an element that is not a string into its text form instead of
            // failing.
            list.add(array.optString(i));
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public void setId(long value) {
        id = value;
    }

    /**
     * Same field as getId.
     */
    public long getAppId() {
        return id;
    }

    public void setAppId(long value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same String as getName, typed as CharSequence.
     */
    public CharSequence getTitle() {
        return name;
    }

    public String getAppName() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    /**
     * setName and setTitle write the same field; whichever runs last wins.
     */
    public void setTitle(String value) {
        name = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    /**
     * An item list opens the detail keyed by the package name.
     */
    public void setDetailKey(String value) {
        // Overwrites any package name set before, since both setters share one field.
        packageName = value;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getPackageVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int value) {
        versionCode = value;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String value) {
        versionName = value;
    }

    /**
     * Same field as setVersionName.
     */
    public void setVersion(String value) {
        versionName = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns iconUrl, the same value as getIconUrl.
     */
    public String getFilePath() {
        return iconUrl;
    }

    public void setIcon(String value) {
        iconUrl = value;
    }

    /**
     * setIcon and setIconUrl write one field; the last call wins.
     */
    public void setIconUrl(String value) {
        iconUrl = value;
    }

    public String getAuthor() {
        return developer;
    }

    public String getAuthorName() {
        return developer;
    }

    public void setDeveloper(String value) {
        developer = value;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Divides by 2.0F so odd values keep their half: 7 gives 3.5 stars and 10 gives 5.
     */
    public void setRating(int halfStars) {
        rating = halfStars / 2.0F;
    }

    /**
     * A star text that is no number leaves the rating as it was.
     */
    public void setStar(String halfStars) {
        try {
            // For example "9" gives 4.5 and "8.5" gives 4.25.
            rating = Float.parseFloat(halfStars) / 2.0F;
        } catch (NumberFormatException e) {
            // The exception is logged and not rethrown, so the caller cannot tell a bad value from
            // a good one.
            Logger.logException(e);
        }
    }

    public int getSize() {
        return size;
    }

    public int getFileSize() {
        return size;
    }

    public int getRankValue() {
        return size;
    }

    public int getWeight() {
        return size;
    }

    public int getStatId() {
        return size;
    }

    public void setSize(int value) {
        size = value;
    }

    /**
     * Writes the same field as setSize; the last call wins.
     */
    public void setTotalSize(int value) {
        size = value;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String value) {
        sizeText = value;
    }

    public void setSizeLabel(String value) {
        sizeText = value;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int value) {
        downloadCount = value;
    }

    /**
     * Returns the text set by setDownloadRegion, not downloadCount.
     */
    public String getDownloadNum() {
        return downloadRegion;
    }

    public void setDownloadRegion(String value) {
        downloadRegion = value;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String value) {
        downloadUrl = value;
    }

    /**
     * Writes the same field as setDownloadUrl and replaces its value.
     */
    public void setIntegrateUrl(String value) {
        downloadUrl = value;
    }

    /**
     * The part URLs joined with commas, as DownloadTask.setUrlString splits them.
     */
    public String getUrlString() {
        // For example {"a", "b"} gives "a,b", an empty array gives an empty string, and null urls
        // give null.
        return urls == null ? null : TextUtils.join(",", urls);
    }

    public void setUrls(String[] value) {
        urls = value;
    }

    public void setSegmentCount(int value) {
        segmentCount = value;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateInfo() {
        return updateTime;
    }

    /**
     * setUpdateTime, setUpdateInfo and setPublishTime all write updateTime, so the last one called
     * decides what both getters return.
     */
    public void setUpdateTime(String value) {
        updateTime = value;
    }

    public void setUpdateInfo(String value) {
        updateTime = value;
    }

    public void setPublishTime(String value) {
        updateTime = value;
    }

    public String getChecksum() {
        return signature;
    }

    public void setSignature(String value) {
        signature = value;
    }

    /**
     * Keeps the navigation path the download is started from (see getSourceId).
     */
    public void setChecksum(String path) {
        sourcePath = path;
    }

    public String getSourceId() {
        return sourcePath;
    }

    public String getSource() {
        return source;
    }

    /**
     * Sets the value that getSource returns.
     */
    public void setReferrer(String value) {
        source = value;
    }

    /**
     * The position in the list the app was opened from, which the detail request sends as
     * SRC_POSITION.
     */
    public int getChannel() {
        return listPosition;
    }

    /**
     * This field is kept and parceled, but it is not what getChannel returns.
     */
    public void setChannel(String value) {
        channel = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    /**
     * Returns the text set by setBriefDescription or setSubjectNote, whichever ran last.
     */
    public CharSequence getSummary() {
        return briefDescription;
    }

    public void setBriefDescription(String value) {
        briefDescription = value;
    }

    public void setSubjectNote(String value) {
        briefDescription = value;
    }

    public CharSequence getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String value) {
        changeLog = value;
    }

    /**
     * Same field as setChangeLog; changeLog is not parceled.
     */
    public void setUpdateDescription(String value) {
        changeLog = value;
    }

    public String getCategory() {
        return categoryName;
    }

    public void setCategoryName(String value) {
        categoryName = value;
    }

    public String getBadge() {
        return cornerIcon;
    }

    /**
     * False for a null or empty corner icon, so a caller can test this before reading
     * getHdIconUrl.
     */
    public boolean hasHdIconUrl() {
        return !TextUtils.isEmpty(cornerIcon);
    }

    public String getHdIconUrl() {
        return cornerIcon;
    }

    public void setCornerIcon(String value) {
        cornerIcon = value;
    }

    /**
     * Returns the flag from setOfficial and does not look at officialIcon.
     */
    public boolean hasOfficialIconUrl() {
        return official;
    }

    public String getOfficialIconUrl() {
        return officialIcon;
    }

    public String getDefaultIconUrl() {
        // Same field as getOfficialIconUrl.
        return officialIcon;
    }

    public void setOfficial(boolean value) {
        official = value;
    }

    public void setOfficialIcon(String value) {
        officialIcon = value;
    }

    /**
     * Returns the flag from setFeatured.
     */
    public boolean isForceDownload() {
        return featured;
    }

    public void setFeatured(boolean value) {
        featured = value;
    }

    /**
     * Inverted, so the default true of available means the app is not unavailable.
     */
    public boolean isUnavailable() {
        return !available;
    }

    public void setAvailable(boolean value) {
        available = value;
    }

    /**
     * Returns appType, which setAppType, setCategory(int) and setItemType all write.
     */
    public int getStatus() {
        return appType;
    }

    public void setAppType(int value) {
        appType = value;
    }

    /**
     * This int overload writes appType; the category name is set by setCategoryName.
     */
    public void setCategory(int type) {
        appType = type;
    }

    public void setItemType(int type) {
        appType = type;
    }

    public void setSourceType(int value) {
        sourceType = value;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setCommentCount(String value) {
        commentCount = value;
    }

    public void setCertificationStatus(int value) {
        certificationStatus = value;
    }

    public void setProductStatus(int value) {
        productStatus = value;
    }

    public void setFees(String value) {
        fees = value;
    }

    public void setHistoryCount(String value) {
        historyCount = value;
    }

    public void setRemark(String value) {
        remark = value;
    }

    public void setSdkVersion(int value) {
        sdkVersion = value;
    }

    public void setOtherAppCount(int value) {
        otherAppCount = value;
    }

    public void setListPosition(int value) {
        listPosition = value;
    }

    public void setEbookCategoryName(String value) {
        ebookCategoryName = value;
    }

    public void setEbookCharge(int value) {
        ebookCharge = value;
    }

    public void setEbookChargeText(String value) {
        ebookChargeText = value;
    }

    /**
     * The list from setPermissions(List), or null if it was never set.
     */
    public List<PermissionItem> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionItem> value) {
        permissions = value;
    }

    /**
     * This String overload keeps the text in permissionText and leaves the list unchanged.
     */
    public void setPermissions(String value) {
        permissionText = value;
    }

    public List<IntroInfo> getIntroList() {
        return introInfos;
    }

    public void setIntroInfos(List<IntroInfo> value) {
        introInfos = value;
    }

    public List<String> getLibraries() {
        return libraries;
    }

    /**
     * Same list as getLibraries.
     */
    public List<String> getTags() {
        return libraries;
    }

    /**
     * A null array sets the libraries to null.
     */
    public void setRequiredLibs(JSONArray value) {
        libraries = toList(value);
    }

    /**
     * The list from setScreenshots or setScreenshotThumbnailUrls, whichever ran last; it is null
     * after a parcel round trip, since it is not written.
     */
    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(JSONArray value) {
        screenshots = toList(value);
    }

    /**
     * Replaces the list that setScreenshots builds and keeps the given list object.
     */
    public void setScreenshotThumbnailUrls(List<String> value) {
        screenshots = value;
    }

    public List<String> getLargeScreenshots() {
        return largeScreenshots;
    }

    /**
     * Fills the separate large screenshot list that getLargeScreenshots reads.
     */
    public void setScreenshotUrls(List<String> value) {
        largeScreenshots = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
    }

    /**
     * Zero until setCount runs; it is not parceled.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        count = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }
}
