/*
 * Plain data holder for one listed entry with a title, description, image, package name and
 * deny-country string. Every field starts null, and each accessor just reads or writes its own
 * field.
 */
package com.telvavia.berceuses_africain_enfant.model;

public class Track {
    /**
     * denyCountry is kept as one raw string, and nothing here parses or checks it.
     */
    private String title, description, image, packageName,denyCountry;

    public String getDenyCountry() {
        return denyCountry;
    }

    public void setDenyCountry(String denyCountry) {
        this.denyCountry = denyCountry;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
