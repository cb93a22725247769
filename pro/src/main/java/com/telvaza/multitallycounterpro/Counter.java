/*
 * Models one tally counter: its name, count, multiplier, weighted total (count times multiplier),
 * button background, optional minimum and maximum bounds, and the switches that turn them on. Each
 * new counter takes its values from Defaults, plus a static creation tally used for its name and
 * colour. increaseCount, decreaseCount and resetCount change the count and recompute the weighted
 * total; a step past an active bound is refused with a toast and a vibration, using displayToast
 * and context, which Counter inherits. Plain setters only store values, and the Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.telvaza.multitallycounterpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvaza.multitallycounterpro.Features.Vibrate;
import com.telvaza.multitallycounterpro.Variables.Defaults;

import java.io.Serializable;
import java.math.BigDecimal;

public class Counter extends MainActivity implements Parcelable, Serializable {
    // Counter class: all the properties and functions of the counters.

    // Number of counters created.
    private static int countersCreated = 0;

    // Name of the counter, default: Item 1, Item 2, Item 3, ...
    private String countersName;

    // Its count.
    private long countersCount;

    // Multiplier of its count. Its default and user defined.
    private BigDecimal countersMultiplier;
    /**
     * Set from Defaults at creation and carried through the parcel unchanged; no method shown here
     * reads it back.
     */
    private BigDecimal countersMultiplierDefault;

    // Weighted count (total). It depends on the count and multiplier values above.
    private BigDecimal countersWeighted;

    // Id of the background resource of the button.
    private int countersButtonBackground;

    // Maximum and Minimum count numbers.
    private long countersMaxCount;
    private long countersMinCount;

    // Activate switches
    private boolean countersActiveName;
    private boolean countersActiveMultiplier;
    private boolean countersActiveMaxCount;
    private boolean countersActiveMinCount;

    /**
     * The tally is bumped first, so the first counter after a zero tally is named with 1, for
     * example "Item 1".
     */
    public Counter() {
        // Supply default values for every new counter.
        countersCreated++;
        countersName = Defaults.getName() + " " + countersCreated;
        countersCount = Defaults.getCount();
        countersMultiplier = Defaults.getMultiplier();
        countersMultiplierDefault = Defaults.getMultiplier();
        // The count goes through a double here, unlike the long-based conversions in the other
        // methods.
        countersWeighted = BigDecimal.valueOf((double) countersCount).multiply(countersMultiplier);
        if (MainActivity.rollCountersColor) {
            // Rolls through ten values 0 to 9 in creation order; for example the 11th counter gets
            // (11 - 1) % 10 = 0, the same value as the first.
            countersButtonBackground = (countersCreated - 1) % 10;
        } else {
            countersButtonBackground = Defaults.getButtonBackground();
        }
        countersMaxCount = Defaults.getMaxCount();
        countersMinCount = Defaults.getMinCount();
        countersActiveName = Defaults.isActiveName();
        countersActiveMultiplier = Defaults.isActiveMultiplier();
        countersActiveMaxCount = Defaults.isActiveMaxCount();
        countersActiveMinCount = Defaults.isActiveMinCount();
    }

    public static int getCountersCreated() {
        return countersCreated;
    }

    public String getCountersName() {
        return countersName;
    }

    public long getCountersCount() {
        return countersCount;
    }

    public BigDecimal getCountersMultiplier() {
        return countersMultiplier;
    }

    public BigDecimal getCountersWeighted() {
        return countersWeighted;
    }

    public int getCountersButtonBackground() {
        return countersButtonBackground;
    }

    public long getCountersMaxCount() {
        return countersMaxCount;
    }

    public long getCountersMinCount() {
        return countersMinCount;
    }

    public boolean isCountersActiveName() {
        return countersActiveName;
    }

    public boolean isCountersActiveMultiplier() {
        return countersActiveMultiplier;
    }

    public boolean isCountersActiveMaxCount() {
        return countersActiveMaxCount;
    }

    public boolean isCountersActiveMinCount() {
        return countersActiveMinCount;
    }

    /*
     * Setters
     */
    public static void setCountersCreated(int countersCreated) {
        Counter.countersCreated = countersCreated;
    }

    public void setCountersName(String countersName) {
        this.countersName = countersName;
    }

    public void setCountersCount(long countersCount) {
        this.countersCount = countersCount;
    }

    public void setCountersMultiplier(BigDecimal countersMultiplier) {
        this.countersMultiplier = countersMultiplier;
    }

    /**
     * Always uses countersMultiplier, even when the multiplier switch is off, so call it after
     * setCountersCount or setCountersMultiplier to bring the weighted total in line.
     */
    public void calculateCountersWeighted() {
        // Multiply countersCount with countersMultiplier.
        countersWeighted = BigDecimal.valueOf(countersCount).multiply(countersMultiplier);
    }

    public void setCountersButtonBackground(int countersButtonBackground) {
        this.countersButtonBackground = countersButtonBackground;
    }

    public void setCountersMaxCount(long maxCount) { countersMaxCount = maxCount; }

    public void setCountersMinCount(long minCount) {
        countersMinCount = minCount;
    }

    public void setCountersActiveName(boolean countersActiveName) {
        this.countersActiveName = countersActiveName;
    }

    public void setCountersActiveMultiplier(boolean countersActiveMultiplier) {
        this.countersActiveMultiplier = countersActiveMultiplier;
    }

    public void setCountersActiveMaxCount(boolean countersActiveMaxCount) {
        this.countersActiveMaxCount = countersActiveMaxCount;
    }

    public void setCountersActiveMinCount(boolean countersActiveMinCount) {
        this.countersActiveMinCount = countersActiveMinCount;
    }

    /*
     * Other methods
     */
    public void increaseCount() {
        // Make a copy of multiplier.
        BigDecimal multiplier = countersMultiplier;

        // If not active use the default multiplier.
        if (!countersActiveMultiplier) {
            // The multiplier switch also decides below whether weighted is count times multiplier
            // or the bare count.
            multiplier = Defaults.getMultiplier();
        }

        // Specify the maximum possible count.
        long maxBound;
        if (countersActiveMaxCount) {
            maxBound = getCountersMaxCount();
        } else {
            // Without an active maximum the only limit is the range of long.
            maxBound = Long.MAX_VALUE;
        }

        // Check if Maximum Count has reached. If not, increment it and then the weighted
        if ((countersCount + 1) <= maxBound) {
            countersCount++;
            if (countersActiveMultiplier) {
                countersWeighted = BigDecimal.valueOf(countersCount).multiply(multiplier);
            } else {
                // With the multiplier off, weighted equals the count, for example count 4 gives
                // weighted 4.
                countersWeighted = BigDecimal.valueOf(countersCount);
            }
        } else {
            // Notification that Max count has been reached.
            displayToast(3,"Max count reached!");
            Vibrate.vibrate(context);
        }
    }

    public void decreaseCount() {
        // Make a copy of multiplier.
        BigDecimal multiplier = countersMultiplier;

        // If not active use the default multiplier.
        if (!countersActiveMultiplier) {
            multiplier = Defaults.getMultiplier();
        }

        // Specify the minimum possible count.
        long minBound;
        if (countersActiveMinCount) {
            minBound = getCountersMinCount();
        } else {
            // Without an active minimum the only limit is the range of long.
            minBound = Long.MIN_VALUE;
        }

        // Check if Minimum Count has reached. If not, decrement it and then the weighted
        if ((countersCount - 1) >= minBound) {
            countersCount--;
            if (countersActiveMultiplier) {
                countersWeighted = BigDecimal.valueOf(countersCount).multiply(multiplier);
            } else {
                countersWeighted = BigDecimal.valueOf(countersCount);
            }
        } else {
            // Notification that Min count has been reached.
            displayToast(3,"Min count reached!");
            Vibrate.vibrate(context);
        }
    }

    public void resetCount() {
        // Make a copy of multiplier.
        BigDecimal multiplier = countersMultiplier;

        // If not active use the default multiplier.
        if (!countersActiveMultiplier) {
            multiplier = Defaults.getMultiplier();
        }

        // Goes back to the current default count without checking either bound, then rebuilds
        // weighted by the same rule as increaseCount.
        countersCount = Defaults.getCount();
        if (countersActiveMultiplier) {
            countersWeighted = BigDecimal.valueOf(countersCount).multiply(multiplier);
        } else {
            countersWeighted = BigDecimal.valueOf(countersCount);
        }
    }

    /*
     * Parcel
     */
    protected Counter(Parcel in) {
        countersName = in.readString();
        countersCount = in.readLong();
        // Each read must match the type and position of the matching write in writeToParcel;
        // reordering or adding a field on one side only would misread every field after it.
        countersMultiplier = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        countersMultiplierDefault = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        countersWeighted = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        countersButtonBackground = in.readInt();
        countersMaxCount = in.readLong();
        countersMinCount = in.readLong();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        countersActiveName = in.readByte() != 0;
        countersActiveMultiplier = in.readByte() != 0;
        countersActiveMaxCount = in.readByte() != 0;
        countersActiveMinCount = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countersName);
        dest.writeLong(countersCount);
        dest.writeValue(countersMultiplier);
        dest.writeValue(countersMultiplierDefault);
        dest.writeValue(countersWeighted);
        dest.writeInt(countersButtonBackground);
        dest.writeLong(countersMaxCount);
        dest.writeLong(countersMinCount);
        dest.writeByte((byte) (countersActiveName ? 1 : 0));
        dest.writeByte((byte) (countersActiveMultiplier ? 1 : 0));
        dest.writeByte((byte) (countersActiveMaxCount ? 1 : 0));
        dest.writeByte((byte) (countersActiveMinCount ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Counter> CREATOR = new Parcelable.Creator<Counter>() {
        @Override
        public Counter createFromParcel(Parcel in) {
            return new Counter(in);
        }

        @Override
        public Counter[] newArray(int size) {
            return new Counter[size];
        }
    };
}
