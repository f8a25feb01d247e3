// Stand-in for the Melvelia base SDK scanner listener (com.melvelia.basesdk.device.scanner), which
// no registry serves. ScannerDevice only names it as a parameter type, so it has no members here.
package com.melvelia.basesdk.device.scanner;

public interface OnScannerHandlerListener {
}
