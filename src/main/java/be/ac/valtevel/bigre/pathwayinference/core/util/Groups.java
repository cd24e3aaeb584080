package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Layered seed groups. Layer 0 holds the group names (the super groups), the last layer the
 * members (node identifiers). A member may belong to several groups.
 * The layer number is the index of the last layer, the one holding the members.
 */
public class Groups {

	/** separator between groups in a seeds string */
	private static final String GROUP_SEPARATOR = "#";

	/** separator between the members of a group in a seeds string */
	private static final String MEMBER_SEPARATOR = "/";

	/** appended to a group's text to name a group read from a seeds string */
	private static final String GROUP_NAME_SUFFIX = "_group";

	/** index of the group layer */
	private static final int GROUP_LAYER = 0;

	/** index of the member layer */
	private static final int MEMBER_LAYER = 1;

	/** layers, each a set of identifiers */
	private List<Set<String>> _layers;

	/** group name versus its members */
	private Map<String, Set<String>> _groupVersusMembers;

	/** member versus the groups it belongs to */
	private Map<String, Set<String>> _memberVersusGroups;

	/**
	 * Creates empty groups.
	 */
	public Groups() {
		// There are always exactly two layers, group names then members, so getLayerNumber returns
		// 1.
		_layers = new ArrayList<Set<String>>();
		_layers.add(new LinkedHashSet<String>());
		_layers.add(new LinkedHashSet<String>());
		_groupVersusMembers = new HashMap<String, Set<String>>();
		_memberVersusGroups = new HashMap<String, Set<String>>();
	}

	/**
	 * Creates groups from a seeds string: groups are separated by "#", the members of a group by
	 * "/", e.g. "metA/metE#trpA/trpB" gives two groups, the first holding metA and metE. A group is
	 * named after its text with "_group" appended, e.g. "metA/metE_group". Empty groups and
	 * members are skipped.
	 * @param seeds seeds string
	 */
	public Groups(String seeds) {
		this();
		// split takes a regex, hence the quoting. Trailing empty groups are dropped by split. A
		// leading or inner empty group such as "a##b" yields a group whose only member "" is
		// skipped, so it is never created. An empty seeds string gives empty groups.
		for (String group : seeds.split(Pattern.quote(GROUP_SEPARATOR))) {
			// The name keeps the whole group text, separators included, e.g. "metA/metE_group".
			String groupName = group + GROUP_NAME_SUFFIX;
			for (String member : group.split(Pattern.quote(MEMBER_SEPARATOR))) {
				if (!member.equals(""))
					addGroupMember(member, groupName);
			}
		}
	}

	/**
	 * Adds a member to a group, creating the group if needed.
	 * @param member member identifier
	 * @param group group name
	 */
	public void addGroupMember(String member, String group) {
		// The layers are LinkedHashSets: they keep first-insertion order and ignore duplicates. A
		// member given twice in a group is stored once.
		_layers.get(GROUP_LAYER).add(group);
		_layers.get(MEMBER_LAYER).add(member);
		if (!_groupVersusMembers.containsKey(group))
			_groupVersusMembers.put(group, new LinkedHashSet<String>());
		_groupVersusMembers.get(group).add(member);
		if (!_memberVersusGroups.containsKey(member))
			_memberVersusGroups.put(member, new LinkedHashSet<String>());
		_memberVersusGroups.get(member).add(group);
	}

	/**
	 * Adds all members to the group.
	 * @param members member identifiers
	 * @param group group name
	 */
	public void addGroup(Set<String> members, String group) {
		for (String member : members)
			addGroupMember(member, group);
	}

	/**
	 * @param layer layer index
	 * @return the identifiers of the layer (a copy); empty for a layer that does not exist
	 */
	public Set<String> getLayer(int layer) {
		if (layer < 0 || layer >= _layers.size())
			return new LinkedHashSet<String>();
		// Copied so callers cannot change the layers.
		return new LinkedHashSet<String>(_layers.get(layer));
	}

	/**
	 * @param layer layer index
	 * @return the number of identifiers in the layer
	 */
	public int getLayerSize(int layer) {
		return getLayer(layer).size();
	}

	/**
	 * @return the index of the last layer, the one holding the members
	 */
	public int getLayerNumber() {
		return _layers.size() - 1;
	}

	/**
	 * @param layer layer index
	 * @param superGroup group name of layer 0
	 * @return the identifiers of the given layer that lie under the super group
	 */
	public Set<String> getMembersOfGivenLayerAndSuperGroup(int layer, String superGroup) {
		Set<String> result = new LinkedHashSet<String>();
		// Only layers 0 and 1 exist; any other index gives an empty set.
		if (layer == GROUP_LAYER) {
			if (_groupVersusMembers.containsKey(superGroup))
				result.add(superGroup);
		} else if (layer == MEMBER_LAYER) {
			result.addAll(getMembersOfGroup(superGroup));
		}
		return result;
	}

	/**
	 * @param group group name
	 * @return the members of the group (a copy; empty for an unknown group)
	 */
	public Set<String> getMembersOfGroup(String group) {
		if (!_groupVersusMembers.containsKey(group))
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(_groupVersusMembers.get(group));
	}

	/**
	 * @param member member identifier
	 * @return the groups the member directly belongs to (a copy; empty for an unknown member)
	 */
	public Set<String> getGroupsOfMember(String member) {
		if (!_memberVersusGroups.containsKey(member))
			return new LinkedHashSet<String>();
		return new LinkedHashSet<String>(_memberVersusGroups.get(member));
	}

	/**
	 * @param member member identifier
	 * @return the groups of layer 0 the member lies under
	 */
	public Set<String> getSuperGroupsOfMember(String member) {
		// With only two layers, the groups a member directly belongs to are the layer 0 groups.
		return getGroupsOfMember(member);
	}

	/**
	 * @param member identifier
	 * @return true if the identifier is a member of some group
	 */
	public boolean containsMember(String member) {
		return _memberVersusGroups.containsKey(member);
	}

	/**
	 * @return true if there is no group
	 */
	public boolean isEmpty() {
		// A group exists only once it has a member, so this also means there is no member.
		return _groupVersusMembers.isEmpty();
	}

	/**
	 * @return the groups with their members, e.g. {g1=[a, b], g2=[c]}
	 */
	@Override
	public String toString() {
		return _groupVersusMembers.toString();
	}
}
