package com.example.mbcorderapp.bean;

/**
 * One tile of the home page grid. The tiles' pictures and titles come from the adapter's own
 * arrays, so the bean carries nothing.
 */
public class CarLeasingMainGridItemBean {
}
