/*
 * Holds one ride order, built either from a server JSON record or from an OrderMsg, and carried
 * between Android components as a Parcelable. The JSON constructor reads amounts through a fixed
 * "#.00" pattern and picks planned or "_real" coordinate arrays according to the order status. The
 * OrderMsg constructor converts numbers to strings and sets orderType to 2. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel carries no field
 * names. Coordinates are kept as strings, and their getters report missing ones as "0".
 */
package com.tt.travelanddriverbxcx.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tt.travelanddriverbxcx.Utils.CommonUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dalvinex.module.OrderMsg;

public class OrderBean implements Parcelable {
    /**
     * Android looks this static field up by name to rebuild beans from a Parcel, and it passes the
     * work to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    private String orderId;
    private String startPoint;
    private String endPoint;
    private long startTime;
    /**
     * Stays 0 in the no-argument and OrderMsg constructors, while the JSON constructor stores -1
     * when the key is absent, so 0 and -1 tell the two sources apart.
     */
    private int orderStatus;
    private String passengerId;
    /**
     * The four coordinate strings stay null when no coordinate array or OrderMsg filled them, and
     * the getters hide that by returning "0".
     */
    private String startPointLocationLat;
    private String startPointLocationLon;
    private String endPointLocationLat;
    private String endPointLocationLon;
    private String userName;
    private String nickName;
    private String payAmount;
    private String showTime;
    private String expAmount;
    private long endTime;
    /**
     * -1 marks an unset type. The JSON constructor also falls back to -1, and the OrderMsg
     * constructor overwrites it with 2.
     */
    private int orderType = -1;
    private long appointmentTime;


    public OrderBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * only one of the two methods shifts every later read, for example reading a string where a
     * long was written.
     */
    protected OrderBean(Parcel in) {
        this.orderId = in.readString();
        this.startPoint = in.readString();
        this.endPoint = in.readString();
        this.startTime = in.readLong();
        this.orderStatus = in.readInt();
        this.passengerId = in.readString();
        this.userName = in.readString();
        this.nickName = in.readString();
        this.startPointLocationLat = in.readString();
        this.startPointLocationLon = in.readString();
        this.endPointLocationLat = in.readString();
        this.endPointLocationLon = in.readString();
        this.payAmount = in.readString();
        this.expAmount = in.readString();
        this.showTime = in.readString();
        this.endTime = in.readLong();
        this.orderType = in.readInt();
        this.appointmentTime = in.readLong();
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0, because optString and
     * optLong fall back that way. Only the coordinate fields can stay null, when their array is
     * absent or not an array.
     */
    public OrderBean(JSONObject tabOrderMap) throws JSONException {
        this.orderId = tabOrderMap.optString("id");
        // The key with this spelling is tried first, and start_point is used only when that value
        // is missing or empty.
        this.startPoint = tabOrderMap.optString("start_poinit");
        if (TextUtils.isEmpty(startPoint)) {
            this.startPoint = tabOrderMap.optString("start_point");
        }
        this.endPoint = tabOrderMap.optString("end_point");
        this.startTime = tabOrderMap.optLong("start_time");
        this.orderStatus = tabOrderMap.optInt("order_status", -1);
        this.passengerId = tabOrderMap.optString("passenger_id");
        this.userName = tabOrderMap.optString("username");
        this.nickName = tabOrderMap.optString("nikename");
        // An absent amount is passed in as "0.00". The pattern and the raw string go to
        // CommonUtil.amountFormat, which produces the stored text.
        this.payAmount = CommonUtil.amountFormat("#.00", tabOrderMap.optString("pay_amount", "0.00"));
        this.expAmount = CommonUtil.amountFormat("#.00", tabOrderMap.optString("exp_amount", "0.00"));
        this.showTime = tabOrderMap.optString("show_time");
        this.endTime = tabOrderMap.optLong("end_time");
        this.appointmentTime = tabOrderMap.optLong("appointment_time");
        this.orderType = tabOrderMap.optInt("order_type", -1);
        JSONArray locSources = null;
        // For statuses 4, 6 and 9 the end point is read from end_point_location_real. Every other
        // status, including -1, uses the planned end_point_location.
        if (this.orderStatus == 4 || this.orderStatus == 6 || this.orderStatus == 9) {
            locSources = tabOrderMap.optJSONArray("end_point_location_real");
            if (locSources != null) {
                // Each array holds longitude at index 0 and latitude at index 1, so [120.5, 30.25]
                // gives lat "30.25" and lon "120.5". A missing index gives an empty string, which
                // the getter reports as "0".
                this.endPointLocationLat = locSources.optString(1);
                this.endPointLocationLon = locSources.optString(0);
            }
        } else {
            locSources = tabOrderMap.optJSONArray("end_point_location");
            if (locSources != null) {
                this.endPointLocationLat = locSources.optString(1);
                this.endPointLocationLon = locSources.optString(0);
            }

        }
        // The start point also switches to the "_real" array for status 3. A status-3 order
        // therefore pairs the real start with the planned end.
        if (this.orderStatus == 3 || this.orderStatus == 4 || this.orderStatus == 6 || this.orderStatus == 9) {
            locSources = tabOrderMap.optJSONArray("start_poinit_location_real");
            if (locSources != null) {
                this.startPointLocationLat = locSources.optString(1);
                this.startPointLocationLon = locSources.optString(0);
            }
        } else {
            locSources = tabOrderMap.optJSONArray("start_poinit_location");
            if (locSources != null) {
                this.startPointLocationLat = locSources.optString(1);
                this.startPointLocationLon = locSources.optString(0);
            }

        }


    }


    /**
     * Leaves orderStatus, startTime and endTime at 0 and payAmount at null, because OrderMsg
     * supplies only the expected amount.
     */
    public OrderBean(OrderMsg orderMsg) {
        this.userName = orderMsg.getCu_phone();
        this.nickName = orderMsg.getNickname();
        // The "0.00" pattern always prints two decimals and at least one integer digit, so 12.5
        // gives "12.50" and 0.5 gives "0.50".
        this.expAmount = new DecimalFormat("0.00").format(orderMsg.getAmount());
        this.startPoint = orderMsg.getStartAdd();
        this.endPoint = orderMsg.getEndAdd();
        this.passengerId = orderMsg.getClientId();
        this.orderId = orderMsg.getOrderId();
        // String.valueOf on the doubles always yields text such as "30.25", so coordinates from
        // this constructor are never empty.
        this.startPointLocationLat = String.valueOf(orderMsg.getStartLatitude());
        this.startPointLocationLon = String.valueOf(orderMsg.getStartLongitude());
        this.endPointLocationLon = String.valueOf(orderMsg.getEndLongitude());
        this.endPointLocationLat = String.valueOf(orderMsg.getEndLatitude());
        this.startPoint = orderMsg.getStartAdd();
        this.endPoint = orderMsg.getEndAdd();
        this.orderType = 2;
        this.appointmentTime = orderMsg.getTime();
    }


    /**
     * The write order must stay in step with the Parcel constructor. Null strings are allowed,
     * because writeString records null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.startPoint);
        dest.writeString(this.endPoint);
        dest.writeLong(this.startTime);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.passengerId);
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeString(this.startPointLocationLat);
        dest.writeString(this.startPointLocationLon);
        dest.writeString(this.endPointLocationLat);
        dest.writeString(this.endPointLocationLon);
        dest.writeString(this.payAmount);
        dest.writeString(this.expAmount);
        dest.writeString(this.showTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.orderType);
        dest.writeLong(this.appointmentTime);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Boxes the primitive startTime, so the result is never null.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    /**
     * Returns "0" for a null or empty value, so this getter and the other three coordinate getters
     * never hand back null or an empty string.
     */
    public String getStartPointLocationLat() {
        return TextUtils.isEmpty(startPointLocationLat) ? "0" : startPointLocationLat;
    }

    public void setStartPointLocationLat(String startPointLocationLat) {
        this.startPointLocationLat = startPointLocationLat;
    }

    public String getStartPointLocationLon() {
        return TextUtils.isEmpty(startPointLocationLon) ? "0" : startPointLocationLon;
    }

    public void setStartPointLocationLon(String startPointLocationLon) {
        this.startPointLocationLon = startPointLocationLon;
    }

    public String getEndPointLocationLat() {
        return TextUtils.isEmpty(endPointLocationLat) ? "0" : endPointLocationLat;
    }

    public void setEndPointLocationLat(String endPointLocationLat) {
        this.endPointLocationLat = endPointLocationLat;
    }

    public String getEndPointLocationLon() {
        return TextUtils.isEmpty(endPointLocationLon) ? "0" : endPointLocationLon;
    }

    public void setEndPointLocationLon(String endPointLocationLon) {
        this.endPointLocationLon = endPointLocationLon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * This overload and setStartTime(Long) both write the same primitive field, and a primitive
     * long argument selects this one.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getExpAmount() {
        return expAmount;
    }

    public void setExpAmount(String expAmount) {
        this.expAmount = expAmount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }
}
