/*
 * Lets MyService update a screen with each fix (marker, camera, speed, archive count) and with the
 * mode name after setOption.
 */
package ru.dalvinia.m.mt.entity;

/**
 * What MyService updates on the screen while an activity is registered with setCallbacks.
 */
public interface ServiceCallbacks {
    void setUpMap(double latitude, double longitude, String dateCreate, String speed);

    void setCamera(double latitude, double longitude);

    void setTextMode(String nameMode);

    void setTextSizeArchive(String sizeArchive);

    void setTextSpeed(String sSpeed);
}
