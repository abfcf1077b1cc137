/*
 * Carries one topic row, with its image list and paging strings, and passes it between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must keep the same
 * order, since values are read back by position. equals compares id and boardId, while hashCode
 * parses id as a decimal integer.
 */
package com.welririx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TopicListItem implements Parcelable{
    public boolean select;

    public String id;

    public String boardId;

   /**
    * Starts as an empty list because the Parcel constructor fills it in place with readStringList.
    */
   public List<String> images = new ArrayList<String>();

    public String imagesCount = "0";

    public String lastreplyTime;

    public String postTime;

    public String replyNum;

    public String source;

    public String title;

    public String url;

    public String userName;
    
    public String pageIndex;
    public String pageCount = "0";
    public int currentRequestBoardId = 0;
    public int readflag;
    public String bodyBrief;
    public int collectflag;
    
    
    public TopicListItem() {
    }
    
    /**
     * Reads fourteen values in write order; select, currentRequestBoardId, readflag and
     * collectflag are not parceled and keep their defaults.
     */
    private TopicListItem(Parcel in) {
        this.id = in.readString();
        this.boardId = in.readString();
        in.readStringList(images);
        this.imagesCount = in.readString();
        this.lastreplyTime = in.readString();
        this.postTime = in.readString();
        this.replyNum = in.readString();
        this.source = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.userName = in.readString();
        // pageCount comes before pageIndex here, matching writeToParcel; swapping the order on one
        // side alone would exchange the two values.
        this.pageCount = in.readString();
        this.pageIndex = in.readString();
        this.bodyBrief = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(boardId);
        dest.writeStringList(images);
        dest.writeString(imagesCount);
        dest.writeString(lastreplyTime);
        dest.writeString(postTime);
        dest.writeString(replyNum);
        dest.writeString(source);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(userName);
        dest.writeString(pageCount);
        dest.writeString(pageIndex);
        dest.writeString(bodyBrief);
    }

    public static final Parcelable.Creator<TopicListItem> CREATOR
            = new Parcelable.Creator<TopicListItem>() {
        public TopicListItem createFromParcel(Parcel in) {
            return new TopicListItem(in);
        }

        public TopicListItem[] newArray(int size) {
            return new TopicListItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two items match when both id and boardId are equal.
        return this.id.equals(((TopicListItem) o).id) && this.boardId.equals(((TopicListItem) o).boardId);
    }

    @Override
    public int hashCode() {
        // Parses id as an int, so id must be a decimal integer string; for example "4021" hashes
        // to 4021.
        return Integer.parseInt(id);
    }
}
