package com.hy.zzxyzkb7.quick;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** 是否为 debug 模式 */
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  /** 包的名称 */
  public static final String APPLICATION_ID = "com.hy.zzxyzkb7.quick";
  /** 构建类型 */
  public static final String BUILD_TYPE = "debug";
  /** 产品风味 */
  public static final String FLAVOR = "main";
  /** 版本号 */
  public static final int VERSION_CODE = 1;
  /** 版本名称 */
  public static final String VERSION_NAME = "1.0.0";
}
