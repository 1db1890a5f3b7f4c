// Stand-in for GeckoLib's DataTicket: a typed key for extra data carried by an AnimationState.
package software.bernie.geckolib.constant.dataticket;

public class DataTicket<D> {
    private final String id;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + this.id + "]";
    }
}
