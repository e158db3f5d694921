import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Build step: rewrites AARs that were published against the old support library to AndroidX (what
 * the Android build's jetifier does), so that their classes link against the AndroidX AARs beside
 * them. Usage: Jetify <output dir> <aar>...
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Set<FileMapping> files = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[i]);
            files.add(new FileMapping(in, new File(args[0], in.getName())));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null).transform2(files, true, false);
    }
}
