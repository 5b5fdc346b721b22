// Stand-in for HUAWEI's update SDK: an available upgrade.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
