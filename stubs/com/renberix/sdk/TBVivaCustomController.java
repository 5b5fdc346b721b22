// Stand-in for the mediation SDK's privacy controller.
package com.renberix.sdk;

public class TBVivaCustomController {
}
