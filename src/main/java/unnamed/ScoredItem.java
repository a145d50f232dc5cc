/*
 * Parcelable value object for an item's id, name, version, url, rating and description.
 * writeToParcel flattens the fields and ScoredItemCreator rebuilds them, so the two must keep the
 * same field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data Transfer Object of the item data
 * 
 */
public class ScoredItem implements Parcelable
{
	long id;
	String name;
	String version;
	String url;
	
	float rating;
	String description;

	public ScoredItem()
	{
	}

	

	
	@Override
	public int describeContents()
	{
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// Write order is id, name, version, url, rating, description. readFromParcel reads in this
		// exact order, so any change must be made in both places.
		parcel.writeLong(id);
		parcel.writeString(name);
		parcel.writeString(version);
		parcel.writeString(url);
		parcel.writeFloat(rating);
		parcel.writeString(description);
	}
	
	/**
	 * Android's Parcelable mechanism finds the unmarshaller through a public static field named
	 * CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new ScoredItemCreator();

	
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public float getRating()
	{
		return rating;
	}

	public void setRating(float rating)
	{
		this.rating = rating;
	}

	/**
	 * Stores half of the parsed value; empty or unparsable text gives 0.
	 */
	public void setRatingFromText(String rating)
	{
		int ratingValue = 0;
		if (!StringUtils.isEmpty(rating))
		{
			try
			{
				ratingValue = Integer.parseInt(rating);
			}
			catch (NumberFormatException e)
			{
				Logger.error(e);
			}
		}
		// Example: "9" stores 4.5, while "abc" is logged and stores 0.
		this.rating = ratingValue * 0.5f;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
