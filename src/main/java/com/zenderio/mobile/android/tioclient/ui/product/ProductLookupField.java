/*
 * Holds one entry field of a product lookup form and carries it between Android components as a
 * Parcelable: its instructions, example, flags, lookup type, mask and name. writeToParcel and
 * CREATOR.createFromParcel write and read the values in the same fixed order, so the two must
 * change together. getLengthfromRegex adds up the upper bounds of the {n,m} quantifiers in the
 * mask, and imposeMaxLength turns that sum into a length limit on an EditText.
 */
package com.zenderio.mobile.android.tioclient.ui.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.widget.EditText;

import com.zenderio.mobile.android.api.enums.ProductLookupType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductLookupField  implements Parcelable{
	
	private String entryInstructions;
	private String entryExample;
	private boolean isDoubleEntryRequired;
	private boolean isMasked;
	private boolean isRequired;
	private ProductLookupType productLookupType;
	private String mask;
	private String name;
	
	// Regular expression: single-digit bounds such as {0,4}  e.g. A-Za-z0-9{0,4}
	private final String LengthFinderRegex = Pattern.quote("{")+"[0-9],[0-9]"+Pattern.quote("}");
	private final Pattern LengthFinderPattern = Pattern.compile(LengthFinderRegex);
	
	
	public ProductLookupField(final String entryInstructions, final String entryExample, final boolean isDoubleEntryRequired,
			final boolean isMasked, final boolean isRequired, final ProductLookupType productLookupType, final String mask,
			final String name) {
		this.entryInstructions = entryInstructions;
		this.entryExample = entryExample;
		this.isDoubleEntryRequired = isDoubleEntryRequired;
		this.isMasked = isMasked;
		this.isRequired = isRequired;
		this.productLookupType = productLookupType;
		this.mask = mask;
		this.name = name;
	}
	
	public ProductLookupField() {
		// The lookup type defaults to Undefined rather than null because writeToParcel calls
		// toValue on it.
		this(null, null, false, false, false, ProductLookupType.Undefined, null, null);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.entryInstructions);
		dest.writeString(this.entryExample);
		// Each boolean goes out as one byte, 1 for true and 0 for false, and createFromParcel
		// treats only 1 as true.
		dest.writeByte((byte) (this.isDoubleEntryRequired ? 1 : 0));
		dest.writeByte((byte) (this.isMasked ? 1 : 0));
		dest.writeByte((byte) (this.isRequired ? 1 : 0));
		dest.writeInt(this.productLookupType.toValue());
		dest.writeString(this.mask);
		dest.writeString(this.name);
	}
	
	/**
	 * <p>This method is used to extract the length from the mask, if it exists.</p>
	 * @return null if the mask isn't available or contains no length
	 */
	public Integer getLengthfromRegex() {
		// The method adds up the second number of each matched bound, so the mask A-Z{0,4}
		// a-z{0,4} gives 4 + 4 = 8. A sum of zero, as from {0,0}, returns null just like a missing
		// mask. Any exception also leaves the result null, because length is set only after the
		// loop ends.
		Integer length = null;
		
		try {
			if (mask != null) {
				int totalLength = 0;
				// e.g. A-Z{0,4} a-z{0,4}
				final Matcher m = LengthFinderPattern.matcher(this.mask);
				while (m.find()) {
					// should be e.g. 0,4
					String matchingCharactersString = this.mask.substring(m.start()+1,m.end()-1);
					// e.g. [0, 4]
					String[] splitstring = matchingCharactersString.split(",");

					// add up the max lengths
					int lengthtoReturn = Integer.parseInt(splitstring[1]);
					totalLength += lengthtoReturn;
				}
				if (totalLength != 0) {
					length = totalLength;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return length;
	}
	 
	public static final Parcelable.Creator<ProductLookupField> CREATOR = new Parcelable.Creator<ProductLookupField>() {

		@Override
		public ProductLookupField createFromParcel(final Parcel in) {
			// Reads the values back in exactly the order writeToParcel wrote them: two strings,
			// three flag bytes, the type as an int, then mask and name.
			final String entryInstructions = in.readString();
			final String entryExample = in.readString();
			final boolean isDoubleEntryRequired = in.readByte() == 1;
			final boolean isMasked = in.readByte() == 1;
			final boolean isRequired = in.readByte() == 1;
			final ProductLookupType productLookupType = ProductLookupType.fromValue(in.readInt());
			final String mask = in.readString();
			final String name = in.readString();

			return new ProductLookupField(entryInstructions, entryExample, isDoubleEntryRequired,
					isMasked, isRequired, productLookupType, mask, name);
		}

		@Override
		public ProductLookupField[] newArray(final int size) {
			return new ProductLookupField[size];
		}

	};

	public String getEntryInstructions() {
		return entryInstructions;
	}

	public void setEntryInstructions(final String entryInstructions) {
		this.entryInstructions = entryInstructions;
	}

	public String getEntryExample() {
		return entryExample;
	}

	public void setEntryExample(final String entryExample) {
		this.entryExample = entryExample;
	}

	public boolean isDoubleEntryRequired() {
		return isDoubleEntryRequired;
	}

	public void setDoubleEntryRequired(final boolean isDoubleEntryRequired) {
		this.isDoubleEntryRequired = isDoubleEntryRequired;
	}

	public boolean isMasked() {
		return isMasked;
	}

	public void setMasked(final boolean isMasked) {
		this.isMasked = isMasked;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(final boolean isRequired) {
		this.isRequired = isRequired;
	}

	public ProductLookupType getProductLookupType() {
		return productLookupType;
	}

	public void setProductLookupType(final ProductLookupType productLookupType) {
		this.productLookupType = productLookupType;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(final String mask) {
		this.mask = mask;
	}

	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Replaces every input filter on the given EditText with a single length filter sized by
	 * getLengthfromRegex, so the mask A-Z{0,4} a-z{0,4} allows at most 8 typed characters. When
	 * that method returns null, the field keeps its existing filters.
	 */
	public void imposeMaxLength(final EditText entryEditText) {
		final Integer length = getLengthfromRegex();
		if (length!=null) {
			final InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(length);
			entryEditText.setFilters(filterArray);
		}

	}
	
}
