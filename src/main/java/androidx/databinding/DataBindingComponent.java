package androidx.databinding;

/**
 * The binding component that the data-binding runtime takes from the app. This app's layouts use
 * no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
