/*
 * Switches a flashlight through a platform hardware service reached by reflection. The constructor
 * resolves the service and its setFlashlightEnabled method once. setTorch then calls that method,
 * and it does nothing if any lookup failed.
 */
package com.peltania.heart_beat.camera;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class FlashlightController {

    /**
     * Interface to the hardware service.
     */
    private Object hardwareService = null;

    /**
     * Hardware flashlight method.
     */
    private Method setFlashlightMethod = null;

    public FlashlightController() {
        try {
            Class serviceManagerClass =
                    Class.forName("android.os.ServiceManager");

            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);

            // getService is static, so null is passed as the receiver; the result is the service
            // binder that is handed to asInterface.
            Object serviceInstance = getServiceMethod.invoke(null, "hardware");

            Class serviceClass = Class.forName("android.os.IHardwareService$Stub");

            Method asInterfaceMethod = serviceClass.getMethod("asInterface", IBinder.class);

            hardwareService = asInterfaceMethod.invoke(null, serviceInstance);

            setFlashlightMethod =
                    hardwareService.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Exception e) {
            // Any failure leaves the method null, which makes every later setTorch call a no-op.
            setFlashlightMethod = null;
        }
    }

    /**
     * Set torch state to "on" / "off".
     *
     * @param torchOn whether the flashlight should be on
     */
    public final void setTorch(boolean torchOn) {
        try {
            if (setFlashlightMethod != null) {
                setFlashlightMethod.invoke(hardwareService, torchOn);
            }
        } catch (Exception e) {
        }
    }
}
