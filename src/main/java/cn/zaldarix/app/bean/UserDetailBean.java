/*
 * Public-field profile record that pairs each uploaded document picture with its own status
 * string; otherPicType "1" or "2" tells which of otherPic and othersPicture applies, and each has
 * its own status field.
 */
package cn.zaldarix.app.bean;

/**
 * The user's profile and the state of the uploaded documents.
 */
public class UserDetailBean {

    public String name;
    public String gender; // "0" 女, "1" 男
    public String phoneNum;
    public String userStatus; // 认证状态
    public String idPic; // 身份证
    public String idStatus;
    public String driverCardPic; // 驾驶证
    public String driverStatus;
    public String otherPicType; // "1" otherPic, "2" othersPicture
    public String otherPic;
    public String otherPicStatus;
    public String othersPicture;
    public String othersPictureStatus;
    public String uploadPicCompany;
    public String uploadPicDept;
}
