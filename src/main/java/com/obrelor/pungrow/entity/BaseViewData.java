package com.obrelor.pungrow.entity;

/**
 * 与UI界面匹配的数据需要继承与这个类，区分数据层与UI界面
 */
public class BaseViewData {
}
