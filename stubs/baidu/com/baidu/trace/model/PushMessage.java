// Stand-in for Baidu's Yingyan track SDK (no Baidu code): a message the track server pushes; the stand-in pushes none.
package com.baidu.trace.model;

public class PushMessage {
}
