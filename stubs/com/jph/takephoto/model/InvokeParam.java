/* Stand-in for the TakePhoto library (com.jph.takephoto); see app/TakePhoto.java. */
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/** A call on a TakePhoto, held while its permissions are asked for. */
public class InvokeParam {
    private final Object target;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Method getMethod() {
        return method;
    }

    /** Makes the call. */
    public Object proceed() throws Exception {
        return method.invoke(target, args);
    }
}
