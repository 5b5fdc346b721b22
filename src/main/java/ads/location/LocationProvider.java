package ads.location;

/**
 * 位置提供者接口
 */
public interface LocationProvider {
  /**
   * 获取纬度
   * @return 纬度
   */
  double getLatitude();

  /**
   * 获取经度
   * @return 经度
   */
  double getLongitude();
}
