/*
 * Runs Jetifier's processor on each AAR named on the command line, one after another, each into a
 * temporary sibling file that then replaces the input.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * What Jetifier does in an Android build: rewrites a library built against the pre-AndroidX support
 * library (android.support.*) to the androidx names, with Jetifier's own default mapping.
 *
 * Usage: java -cp JETIFIER_CLASSPATH Jetify.java AAR...   (each AAR is rewritten in place)
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (String arg : args) {
            File aar = new File(arg);
            // Writing to a sibling first means the AAR is replaced only after transform2 returns;
            // if it throws, this AAR stays as it was, though earlier ones are already rewritten.
            File out = new File(aar.getParentFile(), "jetified-" + aar.getName());
            processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
            // REPLACE_EXISTING is needed because the input AAR still exists at this point.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
