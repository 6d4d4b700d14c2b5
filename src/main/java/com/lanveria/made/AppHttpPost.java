package com.lanveria.made;

class AppHttpPost {
	AppHttpPost() {
	}

	void Execute() {
	}
}
