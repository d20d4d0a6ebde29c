/*
 * Carries a set of permission types with a state for each (0, 1 or 2, as documented) plus optional
 * dialog texts, and passes them between components as a Parcelable. The primary constructor seeds
 * every given type with state 0, and updatePermissionState only changes types already present.
 * Equality and hashing use only the state map. writeToParcel and createFromParcel must keep the
 * same order: count, then code/state pairs, then the four strings.
 */
package com.`milavia`.sdk.base.permissions

import android.os.Parcel
import android.os.Parcelable

/**
 * 权限申请参数
 * @param fPermissionTypes 权限类型数组
 * @property permissions Map<FPermissionType, Int> 权限类型及申请状态，申请状态：0未知，1允许，2禁止
 * @property title String? 申请权限弹窗标题
 * @property content String? 申请权限弹窗内容
 * @property go String? 去开启按钮内容
 * @property cancel String? 取消按钮内容
 */
data class FPPermissionParam(val fPermissionTypes: Array<FPermissionType>) : Parcelable {

    /**
     * Keys are fixed by the init block and createFromParcel; updatePermissionState never adds new
     * ones.
     */
    var permissions: MutableMap<FPermissionType, Int> = mutableMapOf()

    var title: String? = null
    var content: String? = null
    var go: String? = null
    var cancel: String? = null

    constructor(type: FPermissionType) : this(
        arrayOf(
            type
        )
    )

    init {
        fPermissionTypes.forEach {
            // Duplicate types in the array collapse into one key with state 0.
            permissions[it] = 0
        }
    }

    /**
     *
     * @param permissionType FPermissionType
     * @param state Int 0未知，1允许，2禁止
     */
    fun updatePermissionState(permissionType: FPermissionType, state: Int = 1) {
        // Types not in the map are ignored rather than added, e.g. updating CAMERA on a param
        // built only for AUDIO leaves the map unchanged.
        if (this.permissions.containsKey(permissionType)) {
            permissions[permissionType] = state
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FPPermissionParam

        // Titles, texts and the type array are not compared, so two params with equal maps are
        // equal even if their dialog strings differ.
        return permissions == other.permissions
    }

    override fun hashCode(): Int {
        return permissions.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size is written first so that createFromParcel knows how many code/state pairs
        // follow.
        parcel.writeInt(permissions.size)
        permissions.forEach {
            parcel.writeInt(it.key.code)
            parcel.writeInt(it.value)
        }
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(go)
        parcel.writeString(cancel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FPPermissionParam> {
        override fun createFromParcel(parcel: Parcel): FPPermissionParam {
            val size = parcel.readInt()
            val permissions = mutableMapOf<FPermissionType, Int>()
            for (i in 0 until size) {
                // Each code is mapped back to its enum entry through getPermissionType, so codes
                // must stay stable between writer and reader.
                FPermissionType.getPermissionType(parcel.readInt())?.let { type ->
                    permissions[type] = parcel.readInt()
                }
            }
            // The type array is rebuilt from the map keys, so its order follows map iteration;
            // putAll then replaces the 0 seeds with the states that were parcelled.
            return FPPermissionParam(permissions.keys.toTypedArray()).apply {
                this.permissions.putAll(permissions)
                title = parcel.readString()
                content = parcel.readString()
                go = parcel.readString()
                cancel = parcel.readString()
            }
        }

        override fun newArray(size: Int): Array<FPPermissionParam?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "FPPermissionParam(fPermissionTypes=${fPermissionTypes.contentToString()})"
    }


}
