package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid1 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid1(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // A null fills slot 0 even though there is no result, so [a] becomes [null, a] and index 1
        // onward is unchanged.
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
