/*
 * Serializable holder that pairs an address text with its latitude and longitude as doubles.
 */
package com.zalvevia.kaoqin.main.entity;

import java.io.Serializable;

public class AttendanceRuleAddress implements Serializable {
    public String address;
    public double latitude;
    public double longitude;
}
