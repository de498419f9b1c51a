/*
 * Carries a purchase's seven values across an intent as a Parcelable. writeToParcel writes them,
 * and CREATOR rebuilds them through the private constructor, so every instance comes from a
 * parcel.
 */
package com.pribeza.googlebillingjavaversion.model;

import android.os.Parcel;
import android.os.Parcelable;

// A purchase's data in one object, the other way to start the purchase activity ("intent_data").
public class ItemModel implements Parcelable {
    private final String publicKey;
    private final int gameId;
    private final String account;
    private final String toAccount;
    private final String sid;
    private final String productId;
    private final String extra;

    /**
     * Reads in the exact order that writeToParcel writes: key, game id, account, target account,
     * sid, product and extra. Changing one order without the other shifts every later field.
     */
    private ItemModel(Parcel in) {
        publicKey = in.readString();
        gameId = in.readInt();
        account = in.readString();
        toAccount = in.readString();
        sid = in.readString();
        productId = in.readString();
        extra = in.readString();
    }

    /**
     * Parcelable requires this public static field, and Android uses it to rebuild the object when
     * the extra is read back.
     */
    public static final Creator<ItemModel> CREATOR = new Creator<ItemModel>() {
        @Override
        public ItemModel createFromParcel(Parcel in) {
            return new ItemModel(in);
        }

        @Override
        public ItemModel[] newArray(int size) {
            return new ItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicKey);
        dest.writeInt(gameId);
        dest.writeString(account);
        dest.writeString(toAccount);
        dest.writeString(sid);
        dest.writeString(productId);
        dest.writeString(extra);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getGameId() {
        return gameId;
    }

    public String getAccount() {
        return account;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getSid() {
        return sid;
    }

    public String getProductId() {
        return productId;
    }

    public String getExtra() {
        return extra;
    }
}
