package unnamed;

/**
 * Builds the 7-Zip command that unpacks a downloaded category pack; P7ZipApi.executeCommand runs it.
 * Paths are quoted because category names hold spaces ("six pack abs").
 */
public final class ZipExtractor {
    private ZipExtractor() {
    }

    public static String getExtractCommand(String zipPath, String outDir) {
        return "7z x \"" + zipPath + "\" \"-o" + outDir + "\" -aoa";
    }
}
