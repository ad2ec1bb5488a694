// Stand-in for Baidu's Yingyan track SDK (no Baidu code): the stand-in answers no analysis.
package com.baidu.trace.api.analysis;

public interface OnAnalysisListener {
}
