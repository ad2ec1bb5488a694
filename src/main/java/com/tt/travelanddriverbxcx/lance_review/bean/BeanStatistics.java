/*
 * A statistics record for one date range, holding online duration, order count, income stream,
 * evaluation and the display dates, all stored as strings. The JSON constructor parses a server
 * object, turning numbers into two-decimal text and numeric counts into strings. The record passes
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must read and write
 * the fields in the same order, starting with holderType.
 */
package com.tt.travelanddriverbxcx.lance_review.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tt.travelanddriverbxcx.lance_review.custom.CustomBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanStatistics extends CustomBean implements Parcelable {
    private String id;
    private String onLineDuration;
    private String orderNum;
    private String stream;
    private String evaluation;
    private String startDate;
    private String endDate;
    private String streamPer;
    private String displayDate;
    private String displayDateDetail;

    /**
     * Creates an empty record that only carries a holder type; every field stays null until a
     * setter fills it.
     */
    public BeanStatistics(int holderType) {
        super(holderType);
    }

    /**
     * The optDouble fields default to 0 and become "0.00" when missing. The getInt and getString
     * keys are required: if any one is missing, JSONException is thrown and no bean is built.
     */
    public BeanStatistics(JSONObject obj, int holderType) throws JSONException {
        super(holderType);
        id = obj.optString("analysis_id");
        // Rounds to two decimals, so 3.456 becomes "3.46". String.format uses the default locale,
        // so the decimal separator depends on the device locale.
        onLineDuration = String.format("%.2f", obj.optDouble("online_duration", 0d));
        // An order count of 12 becomes "12", with no decimal places.
        orderNum = String.valueOf(obj.getInt("total_order_num"));
        stream = String.format("%.2f", obj.optDouble("stream", 0d));
        evaluation = String.format("%.2f", obj.optDouble("evaluation", 0d));
        startDate = obj.getString("start_date");
        endDate = obj.getString("end_date");
        // The stream_evel key feeds streamPer and follows the same two-decimal rule as the other
        // numbers.
        streamPer = String.format("%.2f", obj.optDouble("stream_evel", 0d));
        displayDate = obj.getString("display_date");
        displayDateDetail = obj.getString("display_date_detail");
    }

    /**
     * The reads must match the write order in writeToParcel one for one; any mismatch shifts every
     * later field.
     */
    public BeanStatistics(Parcel in) {
        // holderType is set directly here rather than through the CustomBean constructor that
        // takes a holder type.
        holderType = in.readInt();
        id = in.readString();
        onLineDuration = in.readString();
        orderNum = in.readString();
        stream = in.readString();
        evaluation = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        streamPer = in.readString();
        displayDate = in.readString();
        displayDateDetail = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // holderType has to be written first, because the Parcel constructor reads it first.
        dest.writeInt(holderType);
        dest.writeString(id);
        dest.writeString(onLineDuration);
        dest.writeString(orderNum);
        dest.writeString(stream);
        dest.writeString(evaluation);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(streamPer);
        dest.writeString(displayDate);
        dest.writeString(displayDateDetail);
    }

    /**
     * Used by Intent and Bundle to rebuild the bean, for example for StatisticsDetailsActivity.
     */
    public static final Creator<BeanStatistics> CREATOR = new Creator<BeanStatistics>() {
        @Override
        public BeanStatistics createFromParcel(Parcel in) {
            return new BeanStatistics(in);
        }

        @Override
        public BeanStatistics[] newArray(int size) {
            return new BeanStatistics[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnLineDuration() {
        return onLineDuration;
    }

    public void setOnLineDuration(String onLineDuration) {
        this.onLineDuration = onLineDuration;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * The count comes back as text, so callers must parse it to do arithmetic.
     */
    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStreamPer() {
        return streamPer;
    }

    public void setStreamPer(String streamPer) {
        this.streamPer = streamPer;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getDisplayDateDetail() {
        return displayDateDetail;
    }

    public void setDisplayDateDetail(String displayDateDetail) {
        this.displayDateDetail = displayDateDetail;
    }
}
