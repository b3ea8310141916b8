package ro.talderio.bucatarie;

// MainActivity holds a field of this type and calls nothing on it.
public class ScannerBTSPPUtils {
}
