// Build step (run by resources.sh): the Android Gradle plugin's data binding layout pass, through the
// data binding compiler's own classes. Strips the layouts for aapt, writes the layout info that javac's
// data binding processor reads, and the abstract *Binding classes that the Kotlin code compiles against.
// Arguments: package, source res dir, stripped res dir, generated sources dir, work dir, dependency class-log dirs.
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.DataBindingBuilder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.util.RelativizableFile;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataBinding {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        File res = new File(args[1]).getAbsoluteFile(), out = new File(args[2]), gen = new File(args[3]), work = new File(args[4]);
        JavaFileWriter writer = new DataBindingBuilder().createJavaFileWriter(gen);
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        // Each child of res is one resource folder, qualified ones such as layout-land included,
        // and each is copied or stripped file by file.
        for (File dir : res.listFiles()) {
            for (File in : dir.listFiles()) {
                File to = new File(out, dir.getName() + "/" + in.getName());
                to.getParentFile().mkdirs();
                // Files outside layout folders, and layouts for which processSingleFile returns
                // false, are copied unchanged so aapt still finds every resource.
                if (!dir.getName().startsWith("layout")
                        || !processor.processSingleFile(RelativizableFile.fromAbsoluteFile(in, null), to, false, true)) {
                    Files.copy(in.toPath(), to.toPath());
                }
            }
        }
        File info = new File(work, "layout-info");
        // The layout info must be on disk here, because the LayoutInfoInput below lists this
        // folder's files.
        processor.writeLayoutInfoFiles(info);
        List<File> deps = new ArrayList<>();
        // Dependency class-log dirs start at argument 5; with none given the list stays empty.
        for (int i = 5; i < args.length; i++) deps.add(new File(args[i]));
        LayoutInfoInput input = new LayoutInfoInput(new LayoutInfoInput.Args(Arrays.asList(info.listFiles()), List.of(),
                info, deps, new File(work, "class-log"), new File(work, "log"), pkg, false, null, true, false, true));
        // Writes the abstract *Binding classes into gen through the same writer as the layouts.
        new BaseDataBinder(input, null).generateAll(writer);
        // The processor runs only where a source carries this annotation.
        writer.writeToFile(pkg + ".DataBindingInfo", "package " + pkg + ";\n"
                + "@androidx.databinding.BindingBuildInfo\npublic class DataBindingInfo {}\n");
    }
}
