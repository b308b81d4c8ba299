package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;
import com.priretec.onepass.oms.asm.storage.TokenTable;

import java.util.Arrays;

public class DataRecord {
	private short payloadLength() throws StatusException {
		short fixedLen = (short) (bodyLength() + 4);
		byte[] sig = this.signature;
		if (sig == null)
			throw new StatusException(TokenTable.decodeString(""));
		fixedLen = (short) (fixedLen + (short) (sig.length + 4));
		return fixedLen;
	}

	private short bodyLength() throws StatusException {
		int extraLen;
		validateFields();
		// 2. mode=1 인데 extra 필드가 존재하면 에러 처리
		if (mode.byteValue() == 1 && this.extra != null) {
			throw new StatusException(TokenTable.decodeString(""));
		}
		// mode=2 인데 extra 필드가 없으면 에러 처리
		if (mode.byteValue() == 2 && this.extra == null) {
			throw new StatusException(KeyMaterial.decodeString(""));
		}
		// 3. extra 필드 길이 계산 (없으면 0)
		if (this.extra == null) {
			extraLen = 0;
		} else {
			extraLen = this.extra.length;
		}
		// 4. 전체 body 길이 계산
		return (short) (
			+this.publicKey.length // Length of public key
			+30   // UID TLV (4 + 9), keyRef/mode/counter TLV (4 + 5), public key and key handle TLV headers (4 + 4)
			+this.keyHandle.length // Length of key handle
			+4    // TLV header for extra data
			+extraLen // Length of extra data
			+4    // TLV header for attestation
			+this.attestation.length // Length of attestation
			+8    // TLV for count (4 header + 4 value)
		);
	}

	public byte[] getUid() {
		return this.uid;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}

	private Short counter;

	public void setAttestation(byte[] attestation) {
		this.attestation = attestation;
	}

	private byte[] extra;

	private Integer count;

	private byte[] attestation;

	public byte[] getTrailer() {
		return this.trailer;
	}

	public byte[] getKeyHandle() {
		return this.keyHandle;
	}

	private byte[] uid;

	private byte[] keyHandle;

	public short totalLength() throws StatusException {
		return (short) (4 + payloadLength());
	}

	private byte[] signature;

	private Short keyRef;

	private Byte mode;

	private byte[] publicKey;

	private byte[] trailer;

	public byte[] encodeBody() throws StatusException {
		int extraValue;
		short len = bodyLength();
		byte[] buffer = new byte[len + 4];
		// 9. TLV header tag=0x3E04 (Little Endian 저장)
		//    0x3E04 = 15876
		ByteUtil.writeShortLE((short) 15876, buffer, 0);
		// 10. TLV header length
		ByteUtil.writeShort(len, buffer, 2);
		// 12. 0x2E0B (UID 블록) - Little Endian 저장
		//     UID 길이는 항상 9바이트
		ByteUtil.writeShortLE((short) 11787, buffer, 4);
		// 13. UID 길이
		ByteUtil.writeShort((short) this.uid.length, buffer, 6);
		// 14. UID 데이터
		ByteUtil.copyInto(this.uid, buffer, 8);
		// 15. keyRef/mode/counter TLV (tag=0x2E0E, Little Endian)
		int idx = 8 + this.uid.length;
		ByteUtil.writeShortLE((short) 11790, buffer, idx);
		// 16. 길이 = 5 (keyRef 2 + mode 1 + counter 2)
		idx += 2;
		ByteUtil.writeShort((short) 5, buffer, idx);
		// 17. 2바이트 (keyRef)
		idx += 2;
		ByteUtil.writeShortAt(this.keyRef.shortValue(), buffer, idx);
		// 18. 1바이트 (mode)
		idx += 2;
		buffer[idx] = this.mode.byteValue();
		// 19. 2바이트 (counter)
		idx++;
		ByteUtil.writeShortAt(this.counter.shortValue(), buffer, idx);
		// 21. publicKey TLV (tag=0x2E0F, Little Endian 저장)
		idx += 2;
		ByteUtil.writeShortLE((short) 11791, buffer, idx);
		// 22. publicKey 길이(2바이트, Little Endian)
		ByteUtil.writeShort((short) this.publicKey.length, buffer, idx + 2);
		// 23. publicKey 데이터
		ByteUtil.copyInto(this.publicKey, buffer, idx + 4);
		// 24. keyHandle TLV (tag=0x2E0A, Little Endian)
		idx += this.publicKey.length + 4;
		ByteUtil.writeShortLE((short) 11786, buffer, idx);
		// 25. keyHandle 길이(2바이트, Little Endian)
		ByteUtil.writeShort((short) this.keyHandle.length, buffer, idx + 2);
		// 26. keyHandle 데이터
		ByteUtil.copyInto(this.keyHandle, buffer, idx + 4);
		// 27. extra TLV (tag=0x2E10, Little Endian)
		idx += this.keyHandle.length + 4;
		ByteUtil.writeShortLE((short) 11792, buffer, idx);
		if (this.extra == null) {
			extraValue = 0;
		} else {
			extraValue = this.extra.length;
		}
		ByteUtil.writeShort((short) extraValue, buffer, idx + 2);
		if (this.extra != null) {
			ByteUtil.copyInto(this.extra, buffer, idx + 4);
		}
		// 28. attestation TLV (tag=0x2E09, Little Endian)
		// extra가 null일 수 있으므로 길이 계산 시 주의
		if (this.extra == null) {
			idx += 4;
		} else {
			idx = idx + this.extra.length + 4;
		}
		ByteUtil.writeShortLE((short) 11785, buffer, idx);
		// 29. attestation 길이(2바이트, Little Endian)
		ByteUtil.writeShort((short) this.attestation.length, buffer, idx + 2);
		// 30. attestation 데이터
		ByteUtil.copyInto(this.attestation, buffer, idx + 4);
		// 31. count TLV (tag=0x2E0D, length=4, Little Endian)
		idx = idx + this.attestation.length + 4;
		ByteUtil.writeShortLE((short) 11789, buffer, idx);
		// 32. count 값 (4바이트, Little Endian)
		ByteUtil.writeShort((short) 4, buffer, idx + 2);
		ByteUtil.writeInt(this.count.intValue(), buffer, idx + 4);
		idx = idx + 4 + 4;
		// 최종적으로 모든 길이가 일치하는지 확인
		if (idx != len + 4) {
			throw new StatusException(TokenTable.decodeString(""));
		}
		// 33. 최종 TLV 바디 배열 반환
		return buffer;
	}

	public boolean isSameAs(DataRecord other) {
		if (other == null) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.uid, other.getUid())) {
			return false;
		}
		if (!ValueComparator.equalsByteObjects(this.mode, Byte.valueOf(other.getMode()))) {
			return false;
		}
		if (!ValueComparator.equalsShortObjects(this.keyRef, other.getKeyRef())) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.publicKey, other.getPublicKey())) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.keyHandle, other.getKeyHandle())) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.attestation, other.getAttestation())) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.signature, other.getSignature())) {
			return false;
		}
		if (!ValueComparator.equalsShortObjects(this.counter, other.getCounter())) {
			return false;
		}
		if (!ValueComparator.equalsIntegerObjects(this.count, other.getCount())) {
			return false;
		}
		if (!ValueComparator.equalsBytes(this.extra, other.getExtra())) {
			return false;
		}
		return true;
	}

	private void validateFields() throws StatusException {
		if (this.uid == null || (this.uid).length != 9) {
			throw new StatusException(KeyMaterial.decodeString(""));
		}
		if (this.keyRef == null)
			throw new StatusException(TokenTable.decodeString(""));
		if (this.mode == null)
			throw new StatusException(KeyMaterial.decodeString(""));
		if (this.counter == null)
			throw new StatusException(TokenTable.decodeString(""));
		if (this.publicKey == null)
			throw new StatusException(KeyMaterial.decodeString(""));
		if (this.keyHandle == null)
			throw new StatusException(TokenTable.decodeString(""));
		if (this.attestation == null)
			throw new StatusException(KeyMaterial.decodeString(""));
		if (this.count == null)
			throw new StatusException(TokenTable.decodeString(""));
	}

	public void setKeyHandle(byte[] keyHandle) {
		this.keyHandle = keyHandle;
	}

	public byte[] getPublicKey() {
		return this.publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public Short getKeyRef() {
		return this.keyRef;
	}

	public byte[] getAttestation() {
		return this.attestation;
	}

	public byte getMode() {
		return this.mode.byteValue();
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public void setKeyRef(Short keyRef) {
		this.keyRef = keyRef;
	}

	public Short getCounter() {
		return this.counter;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	public void setMode(Byte mode) {
		this.mode = mode;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public Integer getCount() {
		return this.count;
	}

	public void setCounter(Short counter) {
		this.counter = counter;
	}

	public void setTrailer(byte[] trailer) {
		this.trailer = trailer;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public byte[] serialize() throws StatusException {
		short len = payloadLength();
		byte[] buffer = new byte[len + 4];
		// 3.1 TLV header 태그(2바이트): 0x3E02 => Little Endian
		ByteUtil.writeShortLE((short) 15874, buffer, 0);
		// 3.2 TLV header 길이(2바이트)
		ByteUtil.writeShort(len, buffer, 2);
		byte[] tlvPayload = encodeBody();
		// 3.3 TLV 바디 복사
		ByteUtil.copyInto(tlvPayload, buffer, 4);
		// Step 4: 서명 정보 블록(Signature Block)을 작성
		//    Tag = 0x2E06 (11782) => Little Endian, Length = 서명길이
		int idx = tlvPayload.length + 4;
		ByteUtil.writeShortLE((short) 11782, buffer, idx);
		// 서명 TLV 길이(2바이트, Little Endian)
		ByteUtil.writeShort((short) this.signature.length, buffer, idx + 2);
		// 4.3 서명 데이터
		ByteUtil.copyInto(this.signature, buffer, idx + 4);
		// Step 5: 최종적으로 바디의 길이 검증
		if (idx + 4 + this.signature.length != len + 4)
			throw new StatusException(KeyMaterial.decodeString(""));
		// Step 6: 최종 DataRecord TLV 바디를 반환
		return buffer;
	}

	public byte[] getExtra() {
		return this.extra;
	}

	// toString() including all fields
	@Override
	public String toString() {
		return String.valueOf(KeyMaterial.decodeString(""))
				+ Arrays.toString(this.uid) + TokenTable.decodeString("")
				+ this.keyRef + KeyMaterial.decodeString("") + this.mode
				+ TokenTable.decodeString("") + this.counter
				+ KeyMaterial.decodeString("") + Arrays.toString(this.publicKey)
				+ TokenTable.decodeString("") + Arrays.toString(this.keyHandle)
				+ KeyMaterial.decodeString("") + Arrays.toString(this.extra)
				+ TokenTable.decodeString("") + Arrays.toString(this.attestation)
				+ KeyMaterial.decodeString("") + this.count
				+ TokenTable.decodeString("")
				+ Arrays.toString(this.signature) + KeyMaterial.decodeString("")
				+ Arrays.toString(this.trailer) + TokenTable.decodeString("");
	}
}
