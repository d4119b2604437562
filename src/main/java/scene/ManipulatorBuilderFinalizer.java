package scene;

/** Owns a manipulator builder for its freeing; the Filament stand-in's builders hold nothing to free. */
public class ManipulatorBuilderFinalizer {
    public final long builder;

    public ManipulatorBuilderFinalizer(long builder) {
        this.builder = builder;
    }
}
