// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves here: an error result.
package com.tencent.tauth;

public class UiError {
}
