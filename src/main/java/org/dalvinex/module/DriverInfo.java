/*
 * Plain data holder of a driver's profile. nickname, description and username have only setters,
 * so they can be filled but not read back through this class; name and avatar stay null and
 * experience and sex stay 0 until set.
 */
package org.dalvinex.module;

/**
 * 司机资料
 */
public class DriverInfo {
    private String name;
    private String nickname;
    private int experience;
    private int sex;
    private String description;
    private String username;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
