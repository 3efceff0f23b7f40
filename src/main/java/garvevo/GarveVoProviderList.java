package garvevo;

/**
 * The provider list that GarveVoProviderLoader.loadGarveVoProviderList delivers through its
 * continuation. Nothing in the tree reads a member of it.
 */
public class GarveVoProviderList {
}
