// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.ProcessOption;

public class LatestPointRequest extends BaseRequest {
    private ProcessOption processOption;

    public LatestPointRequest(int tag, long serviceId, String entityName) {
        setTag(tag);
        setServiceId(serviceId);
        setEntityName(entityName);
    }

    public void setProcessOption(ProcessOption processOption) {
        this.processOption = processOption;
    }
}
