/*
 * Plain data holder for a popup: whether to show it, its title and description, and an event
 * string, with an empty constructor and a getter and setter for each field.
 */
package com.welnotro.web.easyrepost;

public class ReviewPopupDatabase {
    boolean show_popup;
    String popup_title;
    String popup_description;
    String event;

    /**
     * Leaves show_popup false and the three strings null.
     */
    public ReviewPopupDatabase() {
    }

    public ReviewPopupDatabase(boolean show_popup, String popup_title, String popup_description, String event) {
        this.show_popup = show_popup;
        this.popup_title = popup_title;
        this.popup_description = popup_description;
        this.event = event;
    }

    public boolean isShow_popup() {
        return show_popup;
    }

    public void setShow_popup(boolean show_popup) {
        this.show_popup = show_popup;
    }

    public String getPopup_title() {
        return popup_title;
    }

    public void setPopup_title(String popup_title) {
        this.popup_title = popup_title;
    }

    public String getPopup_description() {
        return popup_description;
    }

    public void setPopup_description(String popup_description) {
        this.popup_description = popup_description;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
