package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid4 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid4(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Success carries no value, so null occupies index 0. For example, [a] becomes [null, a].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
