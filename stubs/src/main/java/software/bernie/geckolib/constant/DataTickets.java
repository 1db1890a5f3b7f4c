// Stand-in for the host's DataTickets (skeleton; members follow the mod's calls).
package software.bernie.geckolib.constant;

public class DataTickets {
}
