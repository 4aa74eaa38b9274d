// Stand-in for Cling's ControlPoint (Cling is served by no registry here). The app's callers only
// keep and hand on a reference to it; cast.DeviceRegistry is the app's control point (it runs the
// discovery) and cast.PushTask makes the SOAP calls.
package org.fourthline.cling.controlpoint;

public interface ControlPoint {
}
