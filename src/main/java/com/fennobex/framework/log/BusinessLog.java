/*
 * Serializable contract with one success hook and one failure hook that receives the Throwable.
 */
package com.fennobex.framework.log;

import java.io.Serializable;

public interface BusinessLog extends Serializable{

    public void onEventExecSuccess();

    public void onEventExecFailure(Throwable t);

}
