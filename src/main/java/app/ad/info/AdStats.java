package app.ad.info;

import java.util.Map;

/**
 * Ad statistics; AdStatsFunction answers keys 271021 to 271033 with these counts and 271034 with
 * the extras.
 */
public interface AdStats {

  int a();

  int b();

  int c();

  int d();

  int e();

  int f();

  int g();

  int h();

  int i();

  int j();

  int k();

  int l();

  int m();

  Map<String, Object> getExtras();
}
