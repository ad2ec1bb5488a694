// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.api.analysis;

import com.baidu.trace.model.BaseRequest;

public class DrivingBehaviorRequest extends BaseRequest {
}
