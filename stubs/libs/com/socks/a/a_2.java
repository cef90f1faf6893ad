// Stand-in for KLog under its obfuscated name com.socks.a.a_2: the same logger, since the
// static methods of com.socks.library.KLog are inherited.
package com.socks.a;

import com.socks.library.KLog;

public class a_2 extends KLog {
}
